/*
 * Registers the friends destination and draws a three-tab screen from FriendsViewModel's flows.
 * FriendsScreen collects the view model's state with lifecycle awareness, keeps the selected tab
 * and search query in saveable state, and picks one branch: Find, error, loading, the friends list
 * or the requests list. Query edits go to vm.search, and the results come back through vm.results,
 * where RelationAction picks each row's button. Every row is drawn by PersonRow, with its action
 * passed in as a trailing slot. The one-shot flows messages and open are collected in effects that
 * show snackbars and navigate to a chain.
 */
package app.callatra.android.feature.friends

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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.compose.runtime.saveable.rememberSaveable
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.FriendsRoute
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.LoadingSticker
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.OfflineBanner
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerChip
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.components.UnreadBadge
import app.callatra.android.core.ui.theme.McColors

/**
 * Binds FriendsScreen to the type-safe FriendsRoute and passes the same NavController through for
 * all of the screen's own navigation.
 */
fun NavGraphBuilder.friendsGraph(nav: NavController) {
    composable<FriendsRoute> { FriendsScreen(nav) }
}

/**
 * Friends screen with three tabs: Friends, Requests (with an unread badge), and Find.
 */
@Composable
fun FriendsScreen(nav: NavController, vm: FriendsViewModel = hiltViewModel()) {
    // friends stays null until data arrives, and the when below uses that null to choose between
    // the error state and the loading state.
    val friends by vm.friends.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    // results is null before any search, which the Find tab shows as its prompt, while an empty
    // list means the search matched nobody.
    val results by vm.results.collectAsStateWithLifecycle()
    val searching by vm.searching.collectAsStateWithLifecycle()
    // Held as state: the row buttons read it when they draw.
    val busy = vm.busyIds.collectAsStateWithLifecycle()
    val online by vm.online.collectAsStateWithLifecycle()

    // Remembered so the same host survives recomposition and the messages collector keeps showing
    // snackbars into it.
    val snackbar = remember { SnackbarHostState() }
    var tab by rememberSaveable { mutableStateOf(0) } // 0 friends · 1 requests · 2 find — survives rotation
    var query by rememberSaveable { mutableStateOf("") }

    // Keyed on Unit, so each collector starts once when the screen enters composition and is
    // cancelled when it leaves; launchSingleTop stops a repeated open event from stacking the same
    // chain twice.
    LaunchedEffect(Unit) { vm.messages.collect { snackbar.showSnackbar(it) } }
    LaunchedEffect(Unit) { vm.open.collect { nav.navigate(ChainRoute(it)) { launchSingleTop = true } } }
    // Only incoming requests count toward the badge. For example, 3 incoming and 2 sent requests
    // show a badge of 3.
    val requests = friends?.incoming?.size ?: 0
    // Open the Requests tab when requests are pending and there are no friends yet.
    LaunchedEffect(requests) {
        // The effect runs at first composition, when requests is still 0 and nothing happens, and
        // again on each change of the count. It only moves the user off the Friends tab, so a user
        // already on Find or Requests stays put. With 0 friends and 2 incoming requests the tab
        // flips to 1; with 1 friend it stays.
        if (requests > 0 && tab == 0 && friends?.friends.isNullOrEmpty()) tab = 1
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            McTopBar("Friends", onBack = { nav.popBackStack() })
            OfflineBanner(!online)
            // Tab bar
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                StickerChip("Friends", selected = tab == 0, onClick = { tab = 0 }, modifier = Modifier.testTag("tab-friends"))
                Box {
                    StickerChip("Requests", selected = tab == 1, onClick = { tab = 1 }, modifier = Modifier.testTag("tab-requests"))
                    // The offset pushes the badge past the chip's top-end corner so it sits on the
                    // chip's edge.
                    if (requests > 0) UnreadBadge(requests, Modifier.align(Alignment.TopEnd).offset(x = 10.dp, y = (-8).dp))
                }
                StickerChip("Find", selected = tab == 2, onClick = { tab = 2 }, icon = Icons.Rounded.Search, modifier = Modifier.testTag("tab-find"))
            }
            // The refresh gesture wraps every branch, including Find, and each pull calls
            // vm.refresh.
            PullToRefreshBox(isRefreshing = refreshing, onRefresh = { vm.refresh() }, modifier = Modifier.fillMaxSize()) {
                // Copied into a local because friends is a delegated property, which can't be
                // smart-cast; the null checks below need f to be non-null afterwards.
                val f = friends
                when {
                    // The Find tab works without the graph — always show it so you can search.
                    tab == 2 -> FindTab(vm, query, { query = it; vm.search(it) }, results, searching, busy, nav)
                    // The error only shows while nothing has loaded yet, so a later error with
                    // data present keeps the lists on screen. verticalScroll makes the content
                    // scrollable, so the pull gesture still reaches PullToRefreshBox.
                    f == null && error != null -> Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        ErrorState(error!!, { vm.refresh() })
                    }
                    f == null -> LoadingSticker(label = "Loading friends…")
                    tab == 0 -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
                        // The empty state's call-to-action only switches the tab to Find; it
                        // doesn't start a search.
                        if (f.friends.isEmpty()) item { EmptyState("No friends yet", "Find people by username and send a request. Friends can send memes straight to you.", emoji = "🫂", cta = "Find people", onCta = { tab = 2 }) }
                        items(f.friends, key = { it.id }) { p ->
                            PersonRow(p, vm.avatar(p.avatarPath), { nav.navigate(ProfileRoute(p.username)) }) {
                                // SendMemeButton returns a composable function, which is invoked
                                // right away inside PersonRow's trailing slot.
                                SendMemeButton(p, vm, busy)()
                            }
                        }
                    }
                    else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
                        if (f.incoming.isEmpty() && f.outgoing.isEmpty()) item { EmptyState("No requests", "You're all caught up. Incoming and sent requests show up here.", emoji = "📨") }
                        if (f.incoming.isNotEmpty()) item { Text("Incoming", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleSmall) }
                        // The "in-" and "out-" prefixes keep a profile id that appears in both
                        // lists from making duplicate LazyColumn keys, which would throw.
                        items(f.incoming, key = { "in-" + it.profile.id }) { r ->
                            PersonRow(r.profile, vm.avatar(r.profile.avatarPath), OpenProfileAction(nav, r)) {
                                FriendRequestActions(r, vm, busy)()
                            }
                        }
                        if (f.outgoing.isNotEmpty()) item { Text("Sent", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleSmall) }
                        items(f.outgoing, key = { "out-" + it.profile.id }) { r ->
                            PersonRow(r.profile, vm.avatar(r.profile.avatarPath), OpenProfileAction(nav, r)) {
                                CancelRequestButton(r, vm, busy)()
                            }
                        }
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
}

@Composable
private fun FindTab(
    vm: FriendsViewModel, query: String, onQuery: (String) -> Unit,
    results: List<ProfileView>?, searching: Boolean, busy: State<Set<String>>, nav: NavController,
) {
    Column(Modifier.fillMaxSize()) {
        // The error hint shows for a non-blank query shorter than 3 characters after trimming, yet
        // onQuery still passes every edit to vm.search. For example, " ab " trims to "ab", length
        // 2, so the hint appears.
        McTextField(
            value = query, onValueChange = onQuery, label = "Search by username",
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .testTag("search-users"),
            error = if (query.isNotBlank() && query.trim().length < 3) "Type at least 3 characters." else null,
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null, tint = McColors.muted) },
        )
        // searching is checked first, so old results are hidden while a new search runs.
        when {
            searching -> LoadingSticker()
            results == null -> EmptyState("Find your people", "Search for a friend's username, then send a request.", emoji = "🔎")
            // The message echoes the trimmed query, matching the trim used by the length check
            // above.
            results.isEmpty() -> EmptyState("Nobody found", "No one matches \"${query.trim()}\". Check the spelling.", emoji = "🤷")
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
                // Rows are keyed by profile id, so a profile must appear at most once in a result
                // list.
                items(results, key = { it.profile.id }) { r ->
                    PersonRow(r.profile, vm.avatar(r.profile.avatarPath), { nav.navigate(ProfileRoute(r.profile.username)) }) { RelationAction(r, vm, busy) }
                }
            }
        }
    }
}

/** A search result's action by its relation: Send meme, Accept, Requested or Add; none for self or a blocked user. */
@Composable
private fun RelationAction(r: ProfileView, vm: FriendsViewModel, busy: State<Set<String>>) {
    // A result with no relation gets no trailing action at all.
    val rel = r.relation ?: return
    if (rel.isMe || rel.blockedByMe) return
    val p = r.profile
    // Any friendship value other than the three named cases falls through to Add.
    when (rel.friendship) {
        "friends" -> SendMemeButton(p, vm, busy)()
        "pending_in" -> StickerButton("Accept", { vm.accept(p) }, Modifier.testTag("accept:${p.username}"), loading = p.id in busy.value, compact = true)
        "pending_out" -> StickerSecondaryButton("Requested", {}, enabled = false, compact = true)
        else -> StickerButton("Add", { vm.add(p) }, Modifier.testTag("add:${p.username}"), loading = p.id in busy.value, compact = true)
    }
}

@Composable
private fun PersonRow(p: Profile, avatar: String?, onOpen: () -> Unit, trailing: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 68.dp).clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 8.dp).testTag("person:${p.username}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The accent colour is passed only the username.
        Avatar(avatar, p.username, size = 44.dp, accent = McColors.chainAccent(p.username))
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the name column the width left after the avatar and trailing action, so
        // long names get ellipsized instead of pushing the button off the row.
        Column(Modifier.weight(1f)) {
            // A blank display name falls back to the username. For example, a displayName of "  "
            // shows the username in both lines.
            Text(p.displayName.takeIf { it.isNotBlank() } ?: p.username, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("@${p.username}", style = MaterialTheme.typography.bodyMedium, color = McColors.muted)
        }
        Spacer(Modifier.width(8.dp))
        // The action slot comes last, after a fixed 8dp gap.
        trailing()
    }
}
