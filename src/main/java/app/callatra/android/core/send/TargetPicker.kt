/*
 * Renders a multi-select list of send targets backed by TargetPickerViewModel and returns the
 * chosen options' PostTargetSpecs through onConfirm. The view model owns the option list, the
 * loading and error flags and the set of selected keys. This composable calls load when it enters
 * and on retry, calls toggle when a row is tapped, and otherwise only filters the options locally
 * by friendsOnly, excludeUserIds and the search query. Options are grouped under a header each
 * time their section changes, an optional "New group" action row is appended at the end, and a
 * bottom bar shows the pick count and the send button.
 */
package app.callatra.android.core.send

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.GroupAdd
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.LoadingSticker
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.SectionHeader
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes

/** Muted search icon shown in the target picker. */
internal val searchLeadingIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Search, null, tint = McColors.muted)
}

/**
 * "Pick where it goes" — one sheet for every way a post gets somewhere.
 *
 * Multi-select (up to [TargetPickerViewModel.max]). The send button is only
 * enabled with a selection, and it says what it's about to do — "Send"
 * for one, "Send to 3" for several.
 *
 * Stateless-ish over [TargetPickerViewModel]: the caller hands over a confirm
 * callback and gets back the [PostTargetSpec]s of the picked targets. The caller
 * decides what "confirm" actually does.
 */
@Composable
fun TargetPicker(
    onConfirm: (List<PostTargetSpec>) -> Unit,
    modifier: Modifier = Modifier,
    /** Only friends: no chain rows and no "new group". */
    friendsOnly: Boolean = false,
    /** Overrides the send button's label. */
    confirmLabel: String? = null,
    onNewGroup: (() -> Unit)? = null,
    /** User ids whose rows are hidden. */
    excludeUserIds: Set<String> = emptySet(),
    /** Shows the send button as loading. */
    busy: Boolean = false,
    viewModel: TargetPickerViewModel = hiltViewModel(),
) {
    // Reloads whenever friendsOnly changes.
    LaunchedEffect(friendsOnly) { viewModel.load(friendsOnly) }
    // All four view-model streams are collected with lifecycle awareness, so collection pauses
    // while the screen is below the STARTED state.
    val all by viewModel.options.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val selected by viewModel.selected.collectAsStateWithLifecycle()
    // The query is saveable, so a search survives configuration changes such as rotation.
    var query by rememberSaveable { mutableStateOf("") }

    // Filter is cheap and local; the search field only shows for more than six options.
    val options = all.filter { o ->
        (!friendsOnly || o.section == TargetOption.Section.FRIENDS) &&
            (o.userId == null || o.userId !in excludeUserIds) &&
            (query.isBlank() ||
                o.label.contains(query, ignoreCase = true) ||
                o.subtitle?.contains(query, ignoreCase = true) == true)
    }

    Column(modifier = modifier.fillMaxSize().testTag("target-picker")) {
        // The threshold counts unfiltered options, so the field stays visible while typing narrows
        // the list. For example, with 7 options and a query that matches one, the field still
        // shows.
        if (all.size > 6) McTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = if (friendsOnly) "Search friends" else "Search chains and friends",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            leadingIcon = searchLeadingIcon,
        )
        // Weight gives the list all the height left over above the fixed bottom bar.
        Box(Modifier.weight(1f)) {
            when {
                // An error only replaces the list when nothing is left to show; options already
                // loaded stay visible even if a reload fails.
                error != null && options.isEmpty() -> ErrorState(error!!, { viewModel.load(friendsOnly) })
                // With zero or one visible option, a load that is still in progress shows the
                // loader instead of a near-empty list.
                loading && options.size <= 1 -> LoadingSticker(label = "Finding your chains…")
                // Only friendsOnly gets an empty state; otherwise an empty result falls through to
                // the list, which can still show the "New group" row.
                friendsOnly && options.isEmpty() -> EmptyState(
                    "No friends to add",
                    "Add friends first, then bring them into this chain.",
                    emoji = "🫂",
                )
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // A header is emitted only when the section changes from the previous option,
                    // so grouping depends on the view model delivering options ordered by section.
                    var lastSection: TargetOption.Section? = null
                    for (o in options) {
                        // The link row gets no section header.
                        if (o.section != TargetOption.Section.LINK && o.section != lastSection) {
                            // Header keys come from the section name; CHAINS is labelled "Your
                            // chains" and any other section "Friends".
                            item(key = "h-${o.section}") {
                                SectionHeader(
                                    if (o.section == TargetOption.Section.CHAINS) "Your chains" else "Friends",
                                )
                            }
                        }
                        // lastSection is also updated for the link row, so a different section
                        // that follows it still gets its own header.
                        lastSection = o.section
                        // o.key serves both as the lazy item key and as the member of the selected
                        // set, so a row's selection follows its option.
                        item(key = o.key) {
                            TargetRow(o, selected = o.key in selected) { viewModel.toggle(o.key) }
                        }
                    }
                    // The "New group" row uses an empty spec and is never toggled; tapping it
                    // calls onNewGroup instead of changing the selection.
                    if (onNewGroup != null && !friendsOnly) item("new-group") {
                        TargetRow(
                            TargetOption(
                                "new-group", "New group", PostTargetSpec(),
                                "Start a chain with a few friends",
                                section = TargetOption.Section.CHAINS,
                            ),
                            selected = false,
                            icon = Icons.Rounded.GroupAdd,
                            onClick = onNewGroup,
                        )
                    }
                }
            }
        }

        // The send button only arms with a selection, and it states what it's
        // about to do — same verb, count-aware.
        Row(
            Modifier.fillMaxWidth().background(McColors.ink).navigationBarsPadding().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                when {
                    selected.isEmpty() -> if (friendsOnly) "Pick friends" else "Pick where it goes"
                    // The cap itself is enforced by the view model's toggle; this text only
                    // reports when the count has reached max.
                    selected.size >= viewModel.max -> "${selected.size} picked (that's the most)"
                    else -> "${selected.size} picked"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = McColors.muted,
                modifier = Modifier.weight(1f),
            )
            // Picks are mapped from `all`, not from the filtered list, so a selection hidden by
            // the current search or by exclusions is still sent. For example, picking A and then
            // searching "b" still sends A.
            StickerButton(
                text = confirmLabel ?: if (selected.size > 1) "Send to ${selected.size}" else "Send",
                onClick = { onConfirm(all.filter { it.key in selected }.map { it.spec }) },
                enabled = selected.isNotEmpty(), loading = busy,
                modifier = Modifier.testTag("send-button"),
            )
        }
    }
}

/**
 * Draws one option row with a leading visual, the label and subtitle, and a circular selection
 * marker on the right; rows given an icon are action rows.
 */
@Composable
private fun TargetRow(
    o: TargetOption,
    selected: Boolean,
    /** Non-null = an ACTION row (GroupAdd → "New group"): no checkbox, the icon IS the mark. */
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable(onClick = onClick)
            // Multi, so Checkbox, not RadioButton.
            .semantics { role = Role.Checkbox; this.selected = selected }
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag(
                when {
                    // Test tags are chosen in order: share-as-link first, then the chain id, then
                    // the friend id, and otherwise the option key.
                    o.spec.shareAsLink -> "share-as-link"
                    o.spec.chainId != null -> "sendto-target:${o.spec.chainId}"
                    o.spec.friendId != null -> "sendto-target:${o.spec.friendId}"
                    else -> "sendto-${o.key}"
                },
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The link option gets a Link bubble, an action row gets its icon on mint, and every other
        // row gets an avatar tinted by whether it is a friend or a chain.
        when {
            // Action rows get an icon bubble instead of an avatar.
            o.spec.shareAsLink -> IconBubble(Icons.Rounded.Link, McColors.ultra)
            icon != null -> IconBubble(icon, McColors.mint)
            else -> Avatar(
                o.avatarUrl, o.label, size = 44.dp,
                accent = if (o.section == TargetOption.Section.FRIENDS) McColors.bubblegum else McColors.grape,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(o.label, style = MaterialTheme.typography.titleMedium, color = McColors.paper,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When the subtitle is null its line is left out, and the row's minimum height of 64dp
            // keeps single-line rows the same size.
            o.subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = McColors.muted,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Rows with an icon get no selection marker.
        if (icon == null) Box(
            Modifier.size(28.dp).clip(CircleShape)
                .background(if (selected) McColors.mustard else Color.Transparent)
                .border(2.dp, if (selected) McColors.outline else McColors.hairline, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The check mark is drawn only for selected rows; unselected rows show just the
            // hairline ring.
            if (selected) Icon(
                Icons.Rounded.Check,
                contentDescription = "Selected",
                modifier = Modifier.size(18.dp),
                tint = McColors.outline,
            )
        }
    }
}

/**
 * A 44dp square bubble, the same size as the row Avatar, so action rows and person or chain rows
 * line up.
 */
@Composable
private fun IconBubble(icon: ImageVector, color: Color) {
    Box(
        Modifier.size(44.dp).clip(McShapes.sm).background(color)
            .border(2.dp, McColors.outline, McShapes.sm),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, tint = McColors.outline)
    }
}
