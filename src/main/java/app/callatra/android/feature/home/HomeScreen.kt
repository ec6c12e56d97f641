/*
 * Registers the Home and create-chain destinations and draws Home. Home reads its view model's
 * flows for the chain list, paging, refresh, friend requests, connectivity, unsent posts and
 * thumbnails. It asks for a silent refresh on every resume and a normal one on pull or retry. The
 * list area picks one of four states in order: an error with nothing loaded yet, loading, empty,
 * or the chains with a trailing row that loads the next page. The paste box turns its text into a
 * route through the view model and navigates only when one comes back. Each chain row decides its
 * subtitle from that chain's unsent posts, with failures shown first.
 */
package app.callatra.android.feature.home

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.CreateChainRoute
import app.callatra.android.core.nav.FriendsRoute
import app.callatra.android.core.nav.HomeRoute
import app.callatra.android.core.nav.LocalAppViewModel
import app.callatra.android.core.nav.PickSourceRoute
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.nav.QueueBuilderRoute
import app.callatra.android.core.send.PendingPost
import app.callatra.android.core.send.SendState
import app.callatra.android.core.send.chainDisplayName
import app.callatra.android.core.ui.TimeText
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.LoadingSticker
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.OfflineBanner
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.components.UnreadBadge
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import coil3.compose.AsyncImage

/**
 * Both destinations share this NavController, which the create screen uses to replace itself with
 * the new chain.
 */
fun NavGraphBuilder.homeGraph(nav: NavController) {
    composable<HomeRoute> { HomeScreen(nav) }
    composable<CreateChainRoute> { CreateChainScreen(nav) }
}

/**
 * Home: my chains, freshest first, with their unread counts and unsent-post markers; a box that
 * opens a pasted chain link or code; and the ways out to friends, my profile, making a meme,
 * starting a chain and building a queue.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavController, vm: HomeViewModel = hiltViewModel()) {
    // Null until the first load finishes; the list area uses that to tell loading apart from an
    // empty result.
    val chains by vm.chains.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    // While true, a last row is shown that asks for more chains whenever it is composed.
    val hasMore by vm.hasMore.collectAsStateWithLifecycle()
    // Count of friend requests waiting; it drives the badge on the Friends button.
    val pendingFriends by vm.pendingFriends.collectAsStateWithLifecycle()
    val online by vm.online.collectAsStateWithLifecycle()
    // Unsent posts grouped by chain id; chains with none are missing from the map, so rows fall
    // back to an empty list.
    val pending by vm.pending.collectAsStateWithLifecycle()
    // Read so rows recompose when their thumbnails arrive.
    val thumbs by vm.thumbs.collectAsStateWithLifecycle()
    // Null when no app view model is provided or the profile isn't loaded yet; in that case the
    // profile button is simply left out.
    val me = LocalAppViewModel.current?.me?.collectAsStateWithLifecycle()?.value
    var query by rememberSaveable { mutableStateOf("") }
    var queryError by rememberSaveable { mutableStateOf<String?>(null) }
    // Back on Home after creating, reading or leaving a chain, the list and its counts are fetched
    // again; the view model outlives those visits.
    LifecycleResumeEffect(Unit) {
        // Resume refreshes use silent = true, unlike pull to refresh and retry, which call refresh
        // with its defaults.
        vm.refresh(silent = true)
        // Nothing was started here, so there is nothing to undo on pause.
        onPauseOrDispose {}
    }
    // Shared by the keyboard's Go action and the Open button. For example, text routeFor doesn't
    // recognize gives null and shows the error under the field, while a recognized link clears the
    // box first, so it is empty when the user comes back.
    val open = {
        val route = vm.routeFor(query)
        if (route == null) {
            queryError = "That's not a chain link."
        } else {
            query = ""
            queryError = null
            nav.navigate(route)
        }
    }

    Column(Modifier.fillMaxSize()) {
        McTopBar(
            title = "Chains",
            actions = {
                Box {
                    IconButton(onClick = { nav.navigate(FriendsRoute) }, modifier = Modifier.testTag("open-friends")) {
                        Icon(Icons.Rounded.People, contentDescription = "Friends", tint = McColors.paper)
                    }
                    // The badge only appears for a positive count; zero shows the plain icon.
                    if (pendingFriends > 0) {
                        UnreadBadge(pendingFriends, Modifier.align(Alignment.TopEnd).offset(x = (-2).dp, y = 2.dp))
                    }
                }
                if (me != null && me.profile.username.isNotBlank()) {
                    // Only shown when there is a username, because the profile route is built from
                    // it.
                    IconButton(
                        onClick = { nav.navigate(ProfileRoute(me.profile.username)) },
                        modifier = Modifier.testTag("open-profile"),
                    ) {
                        Avatar(vm.avatar(me.profile.avatarPath), me.profile.username, size = 32.dp)
                    }
                }
            },
        )
        // Shown while the view model reports no connection; the cached list below stays usable.
        OfflineBanner(!online)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(Modifier.weight(1f)) {
                McTextField(
                    value = query,
                    onValueChange = { query = it; queryError = null },
                    placeholder = "Paste a chain link or code",
                    modifier = Modifier.fillMaxWidth().testTag("open-link-field"),
                    error = queryError,
                    imeAction = ImeAction.Go,
                    onImeAction = open,
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null, tint = McColors.muted) },
                )
            }
            // Disabled for blank text; the keyboard action is not gated this way and still calls
            // open.
            StickerButton(
                text = "Open",
                onClick = open,
                modifier = Modifier.testTag("open-link"),
                enabled = query.isNotBlank(),
                compact = true,
            )
        }
        // The indicator follows the view model's refreshing flag, not the pull itself.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { vm.refresh() },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // A local val so the null checks below smart-cast the delegated state.
            val list = chains
            when {
                // The error only takes over while nothing has loaded; once chains exist, a failed
                // refresh leaves them on screen. The scroll modifier gives the pull gesture
                // scrollable content to work on.
                list == null && error != null -> Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    ErrorState(error!!, onRetry = { vm.refresh() })
                }
                list == null -> FullScreenLoading()
                // Made scrollable for the same reason, so an empty list can still be pulled to
                // refresh.
                list.isEmpty() -> Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    EmptyState(
                        "No chains yet",
                        "Make a meme and send it to friends, or start a chain and share its link.",
                        emoji = "⛓️",
                        cta = "Start a chain",
                        onCta = { nav.navigate(CreateChainRoute) },
                    )
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize().testTag("chains"),
                    contentPadding = PaddingValues(bottom = 96.dp),
                ) {
                    // Keying on chain id keeps each row's state with its chain when a refresh
                    // reorders the list. The thumbnail lookup is skipped while no thumbnails have
                    // loaded.
                    items(list, key = { it.chain.id }) { cv ->
                        ChainRow(
                            cv = cv,
                            name = chainDisplayName(cv, vm.myId),
                            thumb = if (thumbs.isEmpty()) null else vm.thumbFor(cv.lastPost?.poster),
                            pending = pending[cv.chain.id].orEmpty(),
                            onOpen = { nav.navigate(ChainRoute(cv.chain.slug)) },
                        )
                    }
                    if (hasMore) {
                        item(key = "more") {
                            // Reaching the end of the list asks for the next page.
                            LaunchedEffect(list.size) { vm.loadMore() }
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                LoadingSticker()
                            }
                        }
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Default route arguments start the meme flow with nothing chosen yet.
            StickerButton(
                text = "Make a meme",
                onClick = { nav.navigate(PickSourceRoute()) },
                modifier = Modifier.weight(1f).testTag("make-meme"),
                icon = Icons.Rounded.Add,
            )
            StickerSecondaryButton(
                text = "New chain",
                onClick = { nav.navigate(CreateChainRoute) },
                modifier = Modifier.testTag("new-chain"),
            )
            IconButton(onClick = { nav.navigate(QueueBuilderRoute()) }, modifier = Modifier.testTag("new-queue")) {
                Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = "New queue", tint = McColors.paper)
            }
        }
    }
}

/** One chain: poster thumbnail, name, last activity or the unsent-post marker, unread count. */
@Composable
private fun ChainRow(
    cv: ChainView,
    name: String,
    thumb: String?,
    pending: List<PendingPost>,
    onOpen: () -> Unit,
) {
    // The whole row is the tap target, and its test tag carries the chain's slug.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clickable(onClick = onOpen)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("chain:${cv.chain.slug}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slug-derived colour fills the tile, so a chain without a thumbnail still gets its
        // own colour; an image, once loaded, is cropped over it.
        Box(
            Modifier.size(56.dp).clip(McShapes.sm).background(McColors.chainAccent(cv.chain.slug)),
        ) {
            if (thumb != null) {
                AsyncImage(
                    model = thumb,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                name,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // A failed send outranks the others: it needs the user, the rest only need time.
            val failed = pending.count { it.state is SendState.Failed }
            when {
                // For example, two failed posts read "2 memes didn't send", while a single one
                // uses the singular.
                failed > 0 -> Text(
                    if (failed == 1) "1 meme didn't send" else "$failed memes didn't send",
                    style = MaterialTheme.typography.bodyMedium,
                    color = McColors.tomato,
                    modifier = Modifier.testTag("pending-failed"),
                )
                // Any unsent post that hasn't failed counts as still sending. With nothing
                // pending, the time shown is the last post's, or the chain's creation time if it
                // has no posts.
                pending.isNotEmpty() -> Text(
                    "Sending…",
                    style = MaterialTheme.typography.bodyMedium,
                    color = McColors.mustard,
                    modifier = Modifier.testTag("pending-sending"),
                )
                else -> Text(
                    TimeText.ago(cv.chain.lastPostAt ?: cv.chain.createdAt),
                    style = MaterialTheme.typography.bodyMedium,
                    color = McColors.muted,
                )
            }
        }
        // Zero unread shows no badge; the count comes from the server's per-viewer data.
        if (cv.viewer.unreadCount > 0) {
            UnreadBadge(cv.viewer.unreadCount, Modifier.testTag("unread:${cv.chain.slug}"))
        }
    }
}
