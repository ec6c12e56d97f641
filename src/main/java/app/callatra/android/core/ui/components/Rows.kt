/*
 * Row-shaped building blocks for screens: a top bar, checkbox and switch rows, a tappable settings
 * row and a section header. The two toggle rows put toggleable on the whole Row and give their
 * Checkbox or Switch a null callback. That leaves a single tap target carrying the control's role,
 * and the control only reflects checked. Tomato marks error and destructive use, and muted carries
 * secondary text.
 */
package app.callatra.android.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.callatra.android.core.ui.theme.McColors

/**
 * The screen's top bar: an optional back arrow, the title with an optional [subtitle], and
 * [actions] at the end. With no [onBack] there is no arrow.
 */
@Composable
fun McTopBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // statusBarsPadding keeps the bar clear of the status bar when the screen draws edge to edge;
    // the row is at least 56dp tall.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().heightIn(min = 56.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = McColors.paper)
            }
        } else {
            // Without the arrow a 12dp gap stands in, so the title is not flush with the screen
            // edge.
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the titles whatever width the arrow and actions leave, so a long title
        // ellipsizes on one line instead of pushing the actions off screen.
        Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.titleLarge,
                color = McColors.paper,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            subtitle?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = McColors.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Actions are laid out in the same RowScope after the title column, at the end of the bar.
        actions()
    }
}

/**
 * A checkbox with its label [content]; the whole row toggles. [error] outlines an unchecked box in
 * tomato, for a required box the user skipped.
 */
@Composable
fun CheckRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    error: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // toggleable calls onCheckedChange with the negated value. The padding comes after it, so the
    // padded area is part of the tap target.
    Row(
        modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The row handles the tap, so the box itself takes no clicks.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(
                checkedColor = McColors.mustard,
                uncheckedColor = if (error) McColors.tomato else McColors.muted,
                checkmarkColor = McColors.outline,
            ),
        )
        // The label sits 10dp after the box and can be tapped as part of the row.
        content()
    }
}

/** A labelled switch; the whole row toggles. */
@Composable
fun SwitchRow(
    label: String,
    description: String? = null,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same layout as CheckRow: the row toggles, and its 20dp and 12dp padding lie inside the tap
    // target.
    Row(
        modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text column pushes the switch to the end, keeping a 12dp gap.
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.titleMedium, color = McColors.paper)
            description?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = McColors.muted) }
        }
        Spacer(Modifier.width(12.dp))
        // Like the checkbox in CheckRow, the switch only shows state; taps reach onChange through
        // the row.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = McColors.outline,
                checkedTrackColor = McColors.mustard,
                uncheckedThumbColor = McColors.muted,
                uncheckedTrackColor = McColors.inkHigh,
            ),
        )
    }
}

/** A tappable settings row with a leading [icon]; [tint] colours the icon and title (tomato for destructive rows). */
@Composable
fun SettingsRow(
    title: String,
    onClick: () -> Unit,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    tint: Color = McColors.paper,
) {
    // clickable with Role.Button makes the whole row one button for accessibility, and the padding
    // sits inside its tap area.
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the title beside it already names the row.
        Icon(icon, contentDescription = null, tint = tint)
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = tint)
            // A null subtitle leaves a single-line row, still at least 56dp tall.
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = McColors.muted) }
        }
    }
}

/** A small heading over a group of rows. */
@Composable
fun SectionHeader(text: String) {
    // The start padding matches the rows' 20dp, with extra space above to separate groups.
    Text(
        text,
        Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = McColors.muted,
    )
}
