/*
 * Builds the Material 3 type scale from two font families. Display and headline roles use the
 * display family at normal weight, while title, body and label roles use the UI family.
 */
package app.callatra.android.core.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Several small and medium roles repeat values: displayMedium and displaySmall are both 34/38, and
 * bodyMedium and bodySmall are both 14/20.
 */
val McTypography = Typography(
    displayLarge = display(44, 48),
    displayMedium = display(34, 38),
    displaySmall = display(34, 38),
    headlineLarge = display(28, 32),
    headlineMedium = display(22, 26),
    headlineSmall = display(22, 26),
    titleLarge = ui(20, 26, FontWeight.Bold),
    titleMedium = ui(16, 22, FontWeight.Bold),
    titleSmall = ui(14, 18, FontWeight.Bold),
    bodyLarge = ui(16, 24),
    bodyMedium = ui(14, 20),
    bodySmall = ui(14, 20),
    labelLarge = ui(14, 18, FontWeight.Bold),
    labelMedium = ui(11, 14, FontWeight.SemiBold),
    labelSmall = ui(11, 14, FontWeight.SemiBold),
)

/**
 * Both numbers are whole sp values, so display(44, 48) gives 44sp text on 48sp lines.
 */
private fun display(size: Int, line: Int) = TextStyle(
    fontFamily = McFonts.display, fontSize = size.sp, fontWeight = FontWeight.Normal, lineHeight = line.sp,
)

/**
 * Weight defaults to Normal, so body roles stay regular while title and label roles pass Bold or
 * SemiBold.
 */
private fun ui(size: Int, line: Int, weight: FontWeight = FontWeight.Normal) = TextStyle(
    fontFamily = McFonts.ui, fontSize = size.sp, fontWeight = weight, lineHeight = line.sp,
)
