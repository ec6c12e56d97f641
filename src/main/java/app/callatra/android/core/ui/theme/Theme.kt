package app.callatra.android.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable

/** Material shape scale built from the app's shape tokens; extra-large reuses the large shape. */
private val MaterialShapes = Shapes(
    extraSmall = McShapes.xs,
    small = McShapes.sm,
    medium = McShapes.md,
    large = McShapes.lg,
    extraLarge = McShapes.lg,
)

/**
 * Wraps content in MaterialTheme with the app's colors, shapes and typography, so Material
 * components inside pick up these tokens.
 */
@Composable
fun McTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = McColorScheme,
        shapes = MaterialShapes,
        typography = McTypography,
        content = content,
    )
}
