/*
 * Shows a chain's details, member list and settings, and sends every change to ChainInfoViewModel.
 * The screen reads four state flows from the view model: view, members, error and busy. It also
 * listens to two one-shot streams: messages become snackbars, and gone closes the screen. The
 * viewer's role and membership, plus the chain's direct and visibility flags, decide which rows
 * the list shows. Each risky action first sets a local flag that opens a confirm dialog or the
 * add-members sheet. The dialog clears its flag before it calls the matching view model method, so
 * the prompt closes even if the call then fails.
 */
package app.callatra.android.feature.chain

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ExitToApp
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.GroupAdd
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PersonRemove
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Member
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.nav.ReportRoute
import app.callatra.android.core.send.PostTargetSpec
import app.callatra.android.core.send.ShareSheet
import app.callatra.android.core.send.TargetPicker
import app.callatra.android.core.send.chainDisplayName
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.CheckRow
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.SectionHeader
import app.callatra.android.core.ui.components.SettingsRow
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerChip
import app.callatra.android.core.ui.components.SwitchRow
import app.callatra.android.core.ui.components.TypeToConfirmDialog
import app.callatra.android.core.ui.theme.McColors

/**
 * Renders the loaded chain, or a loading or error state while no view is available, and hosts
 * every dialog the rows open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChainInfoScreen(
    nav: NavController,
    vm: ChainInfoViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val view by vm.view.collectAsStateWithLifecycle()
    val members by vm.members.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    // These Boolean flags use rememberSaveable, so an open dialog or sheet reappears after a
    // configuration change.
    var renaming by rememberSaveable { mutableStateOf(false) }
    var resetting by rememberSaveable { mutableStateOf(false) }
    var leaving by rememberSaveable { mutableStateOf(false) }
    var deleting by rememberSaveable { mutableStateOf(false) }
    var adding by rememberSaveable { mutableStateOf(false) }
    // Unlike the flags above, the member awaiting removal is held with plain remember, so an open
    // remove dialog is lost on recreation.
    var removing by remember { mutableStateOf<Member?>(null) }

    // LaunchedEffect(Unit) starts once when the screen enters composition. showSnackbar suspends
    // until each snackbar is dismissed, so messages appear one after another rather than replacing
    // each other.
    LaunchedEffect(Unit) { vm.messages.collect { snackbar.showSnackbar(it) } }
    // Any emission on `gone` pops this screen and the chain it left, whichever action triggered it.
    LaunchedEffect(Unit) { vm.gone.collect { if (!nav.popBackStack<ChainRoute>(inclusive = true)) nav.popBackStack() } }

    Box(Modifier.fillMaxSize()) {
        // A local copy is needed because a delegated property like view cannot be smart-cast,
        // while v can be narrowed to non-null in the else branch below.
        val v = view
        Column(Modifier.fillMaxSize()) {
            McTopBar(
                title = v?.let { chainDisplayName(it, vm.myId) } ?: "Chain",
                subtitle = v?.let { subtitleOf(it) },
                onBack = { nav.popBackStack() },
            )
            // An error only replaces the content while nothing has loaded. If a view is already
            // present and a later action sets error, the list stays visible and the error shows
            // nowhere on this screen.
            when {
                v == null && error != null ->
                    ErrorState(error!!, onRetry = { vm.load() })
                v == null -> FullScreenLoading()
                else -> {
                    // Owner status comes from the role string alone, while membership is a
                    // separate flag; the sections below combine the two.
                    val isOwner = v.viewer.role == "owner"
                    val isMember = v.viewer.isMember
                    LazyColumn(
                        Modifier.fillMaxSize().testTag("chain-info"),
                        contentPadding = PaddingValues(bottom = 48.dp),
                    ) {
                        // Sharing is offered only for link-visible chains. If vm.link() returns
                        // null, either button silently does nothing.
                        if (v.chain.visibility == "link") {
                            item {
                                Row(
                                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    StickerButton(
                                        text = "Share link",
                                        onClick = { vm.link()?.let { ShareSheet.shareLink(ctx, it) } },
                                        modifier = Modifier.testTag("share-chain"),
                                        icon = Icons.Rounded.Share,
                                        compact = true,
                                    )
                                    StickerButton(
                                        text = "Copy",
                                        onClick = { vm.link()?.let { ShareSheet.copy(ctx, "Chain link", it) } },
                                        modifier = Modifier.testTag("copy-link"),
                                        container = McColors.inkHigh, content = McColors.paper,
                                        icon = Icons.Rounded.ContentCopy,
                                        compact = true,
                                    )
                                }
                            }
                        }

                        // Non-members on an open chain find out what they're looking at.
                        if (!isMember && v.viewer.isAuthenticated &&
                            v.chain.visibility == "link" && v.chain.replyPolicy == "anyone"
                        ) {
                            item {
                                Column(
                                    Modifier.padding(20.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(
                                        "You're watching this chain. Join to get notified " +
                                            "about new memes, or just reply: replying joins too.",
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = McColors.muted,
                                    )
                                    // busy is the view model's single shared flag, so any
                                    // in-flight action, not just joining, shows the spinner on
                                    // this button.
                                    StickerButton(
                                        text = "Join chain",
                                        onClick = { vm.join() },
                                        loading = busy,
                                        modifier = Modifier.testTag("join"),
                                    )
                                }
                            }
                        }

                        // Only members see the mute switch, the member list and the add row;
                        // viewers and non-members skip this whole block.
                        if (isMember) {
                            item {
                                SwitchRow(
                                    label = "Mute notifications",
                                    description = "You'll still see new memes here.",
                                    checked = v.viewer.muted,
                                    onChange = { vm.setMuted(it) },
                                    modifier = Modifier.testTag("mute-chain"),
                                )
                            }

                            item {
                                // The header count comes from the chain's memberCount, not from
                                // the size of the loaded members list, so the two can differ.
                                SectionHeader("Members · ${v.chain.memberCount}")
                            }
                            // Rows are keyed by profile id so each row keeps its identity when the
                            // list changes. LazyColumn throws if two members share an id.
                            items(members, key = { it.profile.id }) { m ->
                                MemberRow(
                                    m = m,
                                    avatar = vm.avatar(m.profile.avatarPath),
                                    isMe = m.profile.id == vm.myId,
                                    canRemove = isOwner && m.profile.id != vm.myId &&
                                        !v.chain.isDirect,
                                    onOpen = { nav.navigate(ProfileRoute(m.profile.username)) },
                                    onRemove = { removing = m },
                                )
                            }
                            // The add row hides once the chain reaches 64 members: a memberCount
                            // of 63 still shows it, and 64 does not. Direct chains never show it.
                            if (!v.chain.isDirect && v.chain.memberCount < 64) {
                                item {
                                    SettingsRow(
                                        title = "Add members",
                                        onClick = { adding = true },
                                        icon = Icons.Rounded.GroupAdd,
                                        modifier = Modifier.testTag("add-members"),
                                    )
                                }
                            }
                        }

                        // Only owners of non-direct chains can rename, change who can watch or
                        // reply, or reset the link.
                        if (isOwner && !v.chain.isDirect) {
                            item {
                                HorizontalDivider(
                                    thickness = 2.dp, color = McColors.hairline,
                                    modifier = Modifier.padding(top = 12.dp),
                                )
                            }
                            item {
                                SettingsRow(
                                    title = "Rename",
                                    subtitle = v.chain.title.ifBlank { "No name yet" },
                                    onClick = { renaming = true },
                                    icon = Icons.Rounded.Edit,
                                    modifier = Modifier.testTag("rename"),
                                )
                            }
                            item {
                                Column(
                                    Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text("Who can watch", style = MaterialTheme.typography.bodyLarge)
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // Each chip calls the view model only when its option
                                        // differs from the current one, so tapping the already
                                        // selected chip sends nothing.
                                        StickerChip(
                                            label = "Anyone with the link",
                                            selected = v.chain.visibility == "link",
                                            onClick = {
                                                if (v.chain.visibility != "link") vm.setVisibility("link")
                                            },
                                            icon = Icons.Rounded.Link,
                                        )
                                        StickerChip(
                                            label = "Only members",
                                            selected = v.chain.visibility == "private",
                                            onClick = {
                                                if (v.chain.visibility != "private") vm.setVisibility("private")
                                            },
                                            icon = Icons.Rounded.Lock,
                                        )
                                    }
                                    // The reply policy is only editable while the chain is
                                    // link-visible. Switching to private hides these chips but
                                    // does not change the stored replyPolicy from here.
                                    if (v.chain.visibility == "link") {
                                        Text("Who can reply", style = MaterialTheme.typography.bodyLarge)
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        ) {
                                            StickerChip(
                                                label = "Anyone",
                                                selected = v.chain.replyPolicy == "anyone",
                                                onClick = {
                                                    if (v.chain.replyPolicy != "anyone") vm.setReplyPolicy("anyone")
                                                },
                                            )
                                            StickerChip(
                                                label = "Only members",
                                                selected = v.chain.replyPolicy == "members",
                                                onClick = {
                                                    if (v.chain.replyPolicy != "members") vm.setReplyPolicy("members")
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                            // Resetting only makes sense for link-visible chains, so the row hides
                            // for private ones.
                            if (v.chain.visibility == "link") {
                                item {
                                    SettingsRow(
                                        title = "Reset link",
                                        subtitle = "Make a new link. The old one stops working.",
                                        onClick = { resetting = true },
                                        icon = Icons.Rounded.Refresh,
                                        modifier = Modifier.testTag("reset-link"),
                                    )
                                }
                            }
                        }

                        // This divider is always shown and separates the danger rows from
                        // everything above.
                        item {
                            HorizontalDivider(
                                thickness = 2.dp, color = McColors.hairline,
                                modifier = Modifier.padding(top = 12.dp),
                            )
                        }
                        // Anyone who is not the owner can report the chain, whether or not they
                        // are a member. The route gets the kind "chain" together with the chain's
                        // id and slug.
                        if (!isOwner) {
                            item {
                                SettingsRow(
                                    title = "Report chain",
                                    onClick = { nav.navigate(ReportRoute("chain", v.chain.id, v.chain.slug)) },
                                    icon = Icons.Rounded.Flag,
                                    tint = McColors.tomato,
                                    modifier = Modifier.testTag("report-chain"),
                                )
                            }
                        }
                        // Direct chains cannot be left from here, even by members.
                        if (isMember && !v.chain.isDirect) {
                            item {
                                SettingsRow(
                                    title = "Leave chain",
                                    onClick = { leaving = true },
                                    icon = Icons.AutoMirrored.Rounded.ExitToApp,
                                    tint = McColors.tomato,
                                    modifier = Modifier.testTag("leave-chain"),
                                )
                            }
                        }
                        // Delete has no direct-chain check, so the owner sees it for direct chains
                        // too.
                        if (isOwner) {
                            item {
                                SettingsRow(
                                    title = "Delete chain",
                                    subtitle = "Removes it for everyone.",
                                    onClick = { deleting = true },
                                    icon = Icons.Rounded.Delete,
                                    tint = McColors.tomato,
                                    modifier = Modifier.testTag("delete-chain"),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The host is drawn after the column inside the Box, so snackbars overlay the list.
        // navigationBarsPadding keeps them above the system navigation bar.
        SnackbarHost(
            snackbar,
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding(),
        )
    }

    // The dialogs sit outside the Box and show whenever their flag is set, regardless of whether
    // the view has loaded.
    if (renaming) {
        // The field starts from the current title. Its state lives inside the if block, so it is
        // forgotten when the dialog closes, and reopening starts again from the latest title.
        var name by rememberSaveable { mutableStateOf(view?.chain?.title ?: "") }
        ConfirmDialog(
            title = "Rename chain",
            message = "Pick a short name people will recognise.",
            confirmLabel = "Save",
            onConfirm = { renaming = false; vm.rename(name) },
            onDismiss = { renaming = false },
            body = {
                McTextField(
                    name, { name = it }, "Name",
                    Modifier.testTag("rename-field"),
                    maxLength = 80,
                )
            },
        )
    }
    // The reset only goes through after the user confirms here; dismissing changes nothing.
    if (resetting) {
        ConfirmDialog(
            title = "Reset the link?",
            message = "Anyone with the old link loses access unless they're a member. " +
                "Share the new link with the people you want.",
            confirmLabel = "Reset link", destructive = true,
            onConfirm = { resetting = false; vm.resetLink() },
            onDismiss = { resetting = false },
        )
    }
    if (leaving) {
        ConfirmDialog(
            title = "Leave this chain?",
            message = "You won't see new memes here. You can join again if someone sends you the link.",
            confirmLabel = "Leave", destructive = true,
            onConfirm = { leaving = false; vm.leave() },
            onDismiss = { leaving = false },
        )
    }
    // The user must type the word DELETE before the confirm button finishes the flow, which adds
    // friction to an action the message calls irreversible.
    if (deleting) {
        TypeToConfirmDialog(
            title = "Delete this chain?",
            message = "Every meme in it is removed for everyone. This can't be undone.",
            word = "DELETE",
            confirmLabel = "Delete chain",
            onConfirm = { deleting = false; vm.delete() },
            onDismiss = { deleting = false },
        )
    }
    // The member is captured as m, so the dialog and its callbacks keep working on that member
    // even though removing is cleared on confirm.
    removing?.let { m ->
        var ban by rememberSaveable { mutableStateOf(true) }
        ConfirmDialog(
            title = "Remove @${m.profile.username}?",
            message = "They won't see new memes in this chain.",
            confirmLabel = "Remove", destructive = true,
            onConfirm = { removing = null; vm.removeMember(m, ban) },
            onDismiss = { removing = null },
            body = {
                CheckRow(
                    checked = ban, onCheckedChange = { ban = it },
                    modifier = Modifier.testTag("ban-from-chain"),
                ) {
                    Text("Ban from this chain")
                }
            },
        )
    }

    // skipPartiallyExpanded opens the sheet fully rather than stopping at the half-height state.
    if (adding) {
        val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { adding = false },
            sheetState = sheet,
            containerColor = McColors.inkRaised,
        ) {
            Text(
                "Add friends",
                Modifier.padding(horizontal = 20.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            // The picker's height is bounded between 300 and 640 dp, so a short friend list still
            // gives a usable area and a long one scrolls within the sheet.
            Box(Modifier.fillMaxWidth().heightIn(min = 300.dp, max = 640.dp)) {
                TargetPicker(
                    onConfirm = { specs ->
                        adding = false
                        vm.addMembers(specs.mapNotNull { it.friendId })
                    },
                    friendsOnly = true,
                    confirmLabel = "Add",
                    excludeUserIds = members.map { it.profile.id }.toSet(),
                )
            }
        }
    }
}

/**
 * Builds the top bar subtitle. The direct check comes before visibility, so a direct chain with
 * one post reads "Direct · 1 meme", while a link chain with no posts reads "Anyone with the link
 * can watch · 0 memes".
 */
private fun subtitleOf(v: ChainView): String = buildString {
    append(
        when {
            v.chain.isDirect -> "Direct"
            v.chain.visibility == "link" -> "Anyone with the link can watch"
            else -> "Private"
        },
    )
    append(" · ")
    // Only a count of exactly one uses the singular; zero and every other count get "memes".
    append(if (v.chain.postCount == 1) "1 meme" else "${v.chain.postCount} memes")
}

/**
 * Draws one member row: tapping the row opens the profile, and the remove icon appears only when
 * canRemove is true.
 */
@Composable
private fun MemberRow(
    m: Member,
    avatar: String?,
    isMe: Boolean,
    canRemove: Boolean,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    // The whole row is clickable for opening the profile. The IconButton handles its own click, so
    // tapping remove does not also open the profile.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp)
            .clickable(onClick = onOpen)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The accent colour is derived from the username, so the same user gets the same avatar
        // accent wherever this helper is used.
        Avatar(
            avatar, m.profile.username, size = 40.dp,
            accent = McColors.chainAccent(m.profile.username),
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the width the avatar and the optional icon leave,
        // so long names ellipsize instead of pushing the icon off screen.
        Column(Modifier.weight(1f)) {
            Text(
                buildString {
                    // A blank display name falls back to the username. For example, a blank name
                    // with username sam on the viewer's own row shows "sam (you)".
                    append(m.profile.displayName.ifBlank { m.profile.username })
                    if (isMe) append(" (you)")
                },
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(
                "@${m.profile.username}" + if (m.role == "owner") " · owner" else "",
                style = MaterialTheme.typography.bodyMedium,
                color = McColors.muted,
            )
        }
        if (canRemove) {
            IconButton(onClick = onRemove) {
                Icon(
                    Icons.Rounded.PersonRemove,
                    contentDescription = "Remove @${m.profile.username}",
                    tint = McColors.muted,
                )
            }
        }
    }
}
