package app.callatra.android.core.ui.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/**
 * Deterministic tilt in degrees (-1.5, 0 or 1.5), stable per item id.
 */
fun stickerTilt(id: String): Float {
    // floorMod keeps the result in 0..2 even for negative hashes, where % could give -2. For
    // example, hash -4 gives 2, so sign is 1 and the tilt is 1.5.
    val sign = (Math.floorMod(id.hashCode(), 3) - 1) // -1, 0, +1
    return sign * 1.5f
}

/**
 * Flat fill, outline-colored border, hard offset shadow — no blur, no gradient. "Press"
 * translates the element toward the shadow and collapses the shadow to zero.
 *
 * The shadow is a flat [McColors.outline]-filled copy of [shape] drawn via [drawBehind]
 * at the [shadow] offset.
 */
@Composable
fun Modifier.sticker(
    fill: Color,
    shape: Shape = McShapes.md,
    outline: Dp = 2.dp,
    shadow: DpOffset = StickerElevation.s2,
    pressed: Boolean = false,
): Modifier {
    /** 0f rest → 1f fully pressed. */
    val press by animateFloatAsState(
        targetValue = if (pressed) 1f else 0f,
        // Snaps instead of springing when decorative motion is disabled.
        animationSpec = if (McMotion.decorativeEnabled()) McMotion.snappy() else snap(),
        label = "sticker-press",
    )
    // graphicsLayer comes first so the shadow, fill and border all move and scale together.
    // drawBehind comes before background so the shadow paints under the fill.
    return this
        .graphicsLayer {
            // Moves the content toward the shadow while pressed; the modifiers below
            // draw at the translated position.
            translationX = shadow.x.toPx() * press
            translationY = shadow.y.toPx() * press
            // A full press shrinks the element to 97% on both axes.
            scaleX = 1f - press * 0.03f
            scaleY = 1f - press * 0.03f
        }
        .drawBehind {
            // Flat shadow shape at the offset, shrinking toward zero as `press` increases.
            val shadowAlpha = (1f - press).coerceIn(0f, 1f)
            // Clamped because the snappy spring (damping 0.85) can carry press slightly past 0 or
            // 1. At press 1 the shadow sits exactly under the moved content.
            val offsetX = shadow.x.toPx() * shadowAlpha
            val offsetY = shadow.y.toPx() * shadowAlpha
            translate(offsetX, offsetY) {
                // The outline is rebuilt from the current size on each draw, so the shadow matches
                // the shape at any size.
                drawOutline(
                    outline = shape.createOutline(size, layoutDirection, this),
                    color = McColors.outline,
                )
            }
        }.background(fill, shape)
        .border(outline, McColors.outline, shape)
}
