/*
 * Defines the app's sticker-styled buttons and chip. StickerButton does most of the work: it
 * tracks presses through its own MutableInteractionSource and passes that pressed state to the
 * sticker modifier, so the pill sinks into its shadow instead of showing a ripple.
 * StickerSecondaryButton only recolours StickerButton. StickerTextButton and StickerChip build
 * their own layouts, and the chip reuses the same press tracking with selectable in place of
 * clickable.
 */
package app.callatra.android.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.StickerElevation
import app.callatra.android.core.ui.theme.sticker

/**
 * The main call to action: a pill sticker that presses into its shadow. While [loading] it shows a
 * spinner in place of [icon] and ignores taps, so an action can't be sent twice.
 */
@Composable
fun StickerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    loading: Boolean = false,
    enabled: Boolean = true,
    compact: Boolean = false,
    fullWidth: Boolean = false,
    container: Color = McColors.mustard,
    content: Color = McColors.outline,
) {
    // Remembered so the same source survives recomposition; a fresh one would drop a press already
    // in progress.
    val interaction = remember { MutableInteractionSource() }
    // True while a finger is down. It drives the sinking shape, which stands in for the ripple
    // that indication = null turns off.
    val pressed by interaction.collectIsPressedAsState()
    // Taps are accepted only when enabled and not loading. Alpha depends only on enabled, so a
    // loading button stays fully opaque while it ignores taps.
    val active = enabled && !loading
    // Modifier order matters here. Clickable comes before heightIn and padding, so the tap area
    // covers the whole pill. Alpha comes before sticker, so the shadow fades too.
    Box(
        modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            // A disabled button stays in place but fades, so the layout doesn't jump.
            .alpha(if (enabled) 1f else 0.5f)
            .sticker(
                fill = container,
                shape = McShapes.pill,
                shadow = if (compact) StickerElevation.s1 else StickerElevation.s2,
                pressed = pressed,
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = active,
                role = Role.Button,
                onClick = onClick,
            )
            .heightIn(min = if (compact) 36.dp else 52.dp)
            .padding(horizontal = if (compact) 14.dp else 22.dp, vertical = if (compact) 6.dp else 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The spinner takes the icon's 18 dp size and tint. While loading is true, any icon
            // that was passed is hidden.
            if (loading) {
                CircularProgressIndicator(Modifier.size(18.dp), color = content, strokeWidth = 2.dp)
            } else if (icon != null) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = content)
            }
            // The label is kept to one line and ellipsized, so a long label widens or truncates
            // the pill instead of making it taller.
            Text(
                text,
                style = MaterialTheme.typography.labelLarge,
                color = content,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** The quieter companion of [StickerButton]: the same sticker on a raised ink fill. */
@Composable
fun StickerSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    loading: Boolean = false,
    enabled: Boolean = true,
    compact: Boolean = false,
) {
    // fullWidth is not forwarded and the colours are fixed, so a secondary button is only as wide
    // as its content unless the modifier widens it.
    StickerButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        loading = loading,
        enabled = enabled,
        compact = compact,
        container = McColors.inkHigh,
        content = McColors.paper,
    )
}

/** A text-only button for minor actions (links such as "Forgot password?"). */
@Composable
fun StickerTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = McColors.mustard,
) {
    // Unlike StickerButton, this keeps clickable's default indication and has no loading state.
    // The 40 dp minimum height keeps the tap target usable for short labels.
    Box(
        modifier
            .heightIn(min = 40.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge, color = color)
    }
}

/** A selectable pill, used for tabs and option groups; the selected one is filled mustard. */
@Composable
fun StickerChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The text and icon colour flips with selection, so they stay readable on either the mustard
    // or the ink fill.
    val content = if (selected) McColors.outline else McColors.paper
    // selectable with Role.Tab reports the selected state to accessibility services. onClick still
    // fires when the chip is already selected, so callers handle repeat taps.
    Row(
        modifier
            .sticker(
                fill = if (selected) McColors.mustard else McColors.inkHigh,
                shape = McShapes.pill,
                shadow = StickerElevation.s1,
                pressed = pressed,
            )
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .heightIn(min = 36.dp)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon has no content description, so the label alone carries the meaning for screen
        // readers.
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = content)
        Text(label, style = MaterialTheme.typography.labelLarge, color = content)
    }
}
