/*
 * Defines the two font families for text: a bundled display face and the platform default for
 * interface text.
 */
package app.callatra.android.core.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import app.callatra.android.R

object McFonts {
    /**
     * Anton, Regular (400) weight only, from `res/font/anton_regular`.
     */
    val display: FontFamily =
        FontFamily(
            Font(R.font.anton_regular, FontWeight.Normal),
        )

    /**
     * System default.
     */
    val ui: FontFamily = FontFamily.Default
}
