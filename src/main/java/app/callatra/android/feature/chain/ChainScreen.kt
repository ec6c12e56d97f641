/*
 * Shows one chain as a full-screen vertical pager of posts, with the chain info screen registered
 * beside it in the nav graph. ChainScreen collects the view model's flows, builds one PlayerPool
 * for the screen and ties playback to the lifecycle, so clips only play while the screen is
 * resumed. It positions the pager once on the view model's initial index and only then lets
 * settled pages reach the view model, so early settles are not counted. Each page becomes a
 * PostPage for a posted meme or a PendingPage for an on-phone send. PostPage plays its media
 * through PooledPlayer, which borrows a pool slot chosen by page index.
 */
package app.callatra.android.feature.chain

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Reply
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.callatra.android.core.data.dto.HostedMedia
import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.data.dto.RemoteMedia
import app.callatra.android.core.media.PlayerPool
import app.callatra.android.core.nav.ChainInfoRoute
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.CreateChainRoute
import app.callatra.android.core.nav.LocalNavigator
import app.callatra.android.core.nav.Navigator
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.nav.QueuePlayerRoute
import app.callatra.android.core.nav.ReportRoute
import app.callatra.android.core.send.SendState
import app.callatra.android.core.send.ShareSheet
import app.callatra.android.core.send.TargetPicker
import app.callatra.android.core.send.chainDisplayName
import app.callatra.android.core.ui.TimeText
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.OfflineBanner
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.player.MemePlayer
import app.callatra.android.core.ui.player.PoweredByGiphy
import app.callatra.android.core.ui.player.RemoteResolution
import app.callatra.android.core.ui.player.RemoteUnavailableTile
import app.callatra.android.core.ui.player.SourceChip
import app.callatra.android.core.ui.player.TombstoneCard
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.queue.card.QueuePostCard
import coil3.compose.AsyncImage
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.flow.filterNotNull

/**
 * Registers both destinations by route type. Each gets its view model from hiltViewModel() on its
 * own back stack entry, so the two screens do not share a ChainViewModel.
 */
fun NavGraphBuilder.chainGraph(nav: NavController) {
    composable<ChainRoute> { ChainScreen(nav) }
    composable<ChainInfoRoute> { ChainInfoScreen(nav) }
}

/**
 * A chain as a full-screen vertical pager of its posts, oldest first, landing on the post the
 * view model picks (focus post, else first unread). Each page plays its media on a pooled player;
 * the header opens chain info and the bottom bar replies.
 */
@Composable
fun ChainScreen(nav: NavController, vm: ChainViewModel = hiltViewModel()) {
    // These three stay as State objects rather than delegated values, so lambdas that run later
    // (the pager's page count and key, the reply action, auto-advance) read the newest value
    // instead of the one captured at composition.
    val viewState = vm.view.collectAsStateWithLifecycle()
    val itemsState = vm.items.collectAsStateWithLifecycle()
    val initialState = vm.initialIndex.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val notFound by vm.notFound.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val newBelow by vm.newBelow.collectAsStateWithLifecycle()
    val online by vm.online.collectAsStateWithLifecycle()
    // Read so pages recompose when their URLs or the roster ("Seen") arrive.
    val urlMap by vm.urlMap.collectAsStateWithLifecycle()
    val members by vm.members.collectAsStateWithLifecycle()
    // Only seeds the saveable muted flag the first time; later changes to the preference do not
    // flip the mute toggle on an open screen.
    val startMuted by vm.prefs.startMuted.collectAsStateWithLifecycle()

    val ctx = LocalContext.current
    val navigator = LocalNavigator.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the entry point and the pool below are built once while
    // ChainScreen stays in composition and are shared by every page.
    val entry = remember { EntryPointAccessors.fromApplication(ctx.applicationContext, ChainEntryPoint::class.java) }
    val pool = remember { PlayerPool(ctx.applicationContext, entry.mediaCache()) }

    // Kept as State holders, not delegates, because they are handed to the settle collector and to
    // page callbacks that must read and write the same live value.
    val pausedState = remember { mutableStateOf(false) }
    val positionedState = remember { mutableStateOf(false) }
    // The swipe hint starts visible only for users who have not yet seen it, per the stored
    // preference.
    val showHintState = remember { mutableStateOf(!vm.prefs.swipeHintSeen) }
    // Starts false and becomes true on ON_RESUME. Adding an observer to a lifecycle that is
    // already resumed replays ON_RESUME at once, so an open screen does not wait for the next
    // resume.
    var resumed by remember { mutableStateOf(false) }
    var muted by rememberSaveable { mutableStateOf(startMuted) }
    // Saved across configuration changes so the automatic reply below fires at most once, even
    // after a rotation.
    var composerOpened by rememberSaveable { mutableStateOf(false) }
    // The page count is a lambda over itemsState, so the pager follows the list as posts arrive or
    // are removed.
    val pager = rememberPagerState(pageCount = { itemsState.value.size })

    // Playback and live updates run only while the screen is resumed.
    DisposableEffect(lifecycleOwner, pool) {
        // Resume marks the screen active and then reloads. Pause stops every pooled player before
        // marking it inactive, so no clip keeps playing while the view model is inactive.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumed = true
                    vm.setActive(true)
                    vm.onResumeReload()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    resumed = false
                    pool.pauseAll()
                    vm.setActive(false)
                }
                else -> Unit
            }
        }
        // The block must end in a DisposableEffectResult, which ChainScreenDisposable builds from
        // the same owner, observer and pool. Because the effect is keyed on owner and pool, a new
        // owner disposes the old result before it registers again.
        lifecycleOwner.lifecycle.addObserver(observer)
        ChainScreenDisposable(lifecycleOwner, observer, pool)
    }
    // Both collectors are keyed on Unit, so they run for as long as the screen is composed and are
    // not restarted by recomposition.
    LaunchedEffect(Unit) { vm.messages.collect(SnackbarMessageCollector(snackbar)) }
    LaunchedEffect(Unit) { vm.shareUrls.collect(ShareLinkCollector(ctx)) }
    // Keyed on the settled page too, so players the pool creates for new pages get the setting.
    LaunchedEffect(muted, pager.settledPage) { pool.setMuted(muted) }
    // Lands once on the open position; later pages keep the user's place.
    LaunchedEffect(initialState.value) {
        // A null initial index means the view model has not picked a landing post yet. The effect
        // re-runs when it turns non-null.
        val initial = initialState.value ?: return@LaunchedEffect
        // Once positioned, later changes to the initial index, such as a reload, never move the
        // pager.
        if (positionedState.value) return@LaunchedEffect
        // An empty chain has no pager to move; its first post will simply be page 0.
        if (itemsState.value.isNotEmpty()) scrollPagerToPage(pager, initial).join()
        // Set only after the scroll has been joined. The settle flow then first emits the landed
        // page, say 5, and never the page 0 the pager started on.
        positionedState.value = true
    }
    // Settles count only once the pager stands on the open position, so the cached preview at
    // page 0 neither pages nor marks anything read.
    LaunchedEffect(pager) {
        // The flow reads both positionedState and settledPage and emits null until positioning is
        // done. filterNotNull drops those nulls, so the collector only sees real settles.
        snapshotFlow { if (positionedState.value) pager.settledPage else null }
            .filterNotNull()
            .collect(pageSettledCollector(vm, pausedState, positionedState, initialState, showHintState))
    }

    // The view may still be null while the chain loads. Every branch below either checks it or
    // relies on reply being non-null.
    val v = viewState.value
    // Reply exists only when both the view and a navigator do. When it is null, the empty-state
    // button and the bottom Reply button are hidden.
    val reply: (() -> Unit)? = if (v != null && navigator != null) {
        // replyAction receives a State that always holds the latest non-null view, so a reply
        // started later does not use a stale chain.
        val nonNullView = rememberUpdatedState(v)
        replyAction(pager, vm, navigator, nav, nonNullView, itemsState)
    } else null
    // A chain opened to reply (a reply link, or back from sign-in) starts the reply once landed.
    LaunchedEffect(positionedState.value, reply != null) {
        // All four conditions must hold: the view model asked for the composer, it has not been
        // opened yet, the pager has landed and a reply action exists. composerOpened is set before
        // reply() runs, so a recomposition during the call cannot start it twice.
        if (vm.openComposer && !composerOpened && positionedState.value && reply != null) {
            composerOpened = true
            reply()
        }
    }

    // Pager or placeholder is drawn first, then the header and the bottom bar on top of it within
    // this Box.
    Box(Modifier.fillMaxSize().background(McColors.ink)) {
        val items = itemsState.value
        when {
            // The order of the branches matters. Not-found wins over everything. An error replaces
            // the screen only when there are no items, so cached posts stay visible when a refresh
            // fails. An empty list shows the loader while loading or while the view is missing.
            notFound -> Column(Modifier.fillMaxSize()) {
                McTopBar("Chain", onBack = { nav.popBackStack() })
                EmptyState("Chain not found", "This chain is gone, or it's private.", emoji = "🕳️")
            }
            // error!! holds because this branch is only reached when error != null.
            items.isEmpty() && error != null -> Column(Modifier.fillMaxSize()) {
                McTopBar("Chain", onBack = { nav.popBackStack() })
                ErrorState(error!!, onRetry = { vm.retry() })
            }
            // Loading wins over the empty state, so "No memes yet" never flashes before the first
            // load finishes.
            items.isEmpty() && (loading || v == null) -> FullScreenLoading()
            // v cannot be null here: the branch above takes every empty case where v is null.
            items.isEmpty() -> Column(Modifier.fillMaxSize()) {
                McTopBar(chainDisplayName(v!!, vm.myId), onBack = { nav.popBackStack() })
                EmptyState(
                    "No memes yet", "Start the chain with the first one.", emoji = "🎬",
                    cta = reply?.let { "Reply" }, onCta = reply,
                )
            }
            else -> VerticalPager(
                state = pager,
                modifier = Modifier.fillMaxSize().testTag("chain-pager"),
                key = { i -> itemsState.value.getOrNull(i)?.key ?: i },
            ) { page ->
                val active = page == pager.settledPage && positionedState.value
                // Reads the items captured in this composition. getOrNull covers a page index
                // beyond that list, for example while the pager still counts a post that was just
                // removed.
                when (val item = items.getOrNull(page)) {
                    is ChainItem.Real -> PostPage(
                        post = item.post,
                        page = page,
                        vm = vm,
                        pool = pool,
                        entry = entry,
                        playing = active && resumed && !pausedState.value,
                        isNew = v?.viewer?.isMember == true && isFirstUnread(items, page, vm.readAtOpen, vm.myId),
                        // The roster is read first, so the page recomposes when it arrives.
                        seen = members.isNotEmpty() && vm.seenPostId() == item.post.id,
                        urls = urlMap,
                        onTogglePause = { pausedState.value = !pausedState.value },
                        onLooped = {
                            // Auto-advance moves on after one full play of the page on screen.
                            if (vm.prefs.autoAdvance.value && page < itemsState.value.lastIndex) {
                                // Launched on the screen's scope, so the scroll outlives this
                                // page's recomposition. It stops at the last page: with 4 items, a
                                // loop on page 3 does nothing.
                                scope.scrollPagerToPage(pager, page + 1)
                            }
                        },
                        onQueuePlay = { nav.navigate(QueuePlayerRoute(vm.slug, item.post.id)) },
                        onReply = reply ?: {},
                        nav = nav,
                        navigator = navigator,
                        snackbar = snackbar,
                    )
                    is ChainItem.Pending -> PendingPage(item, vm)
                    // A page with no item in this snapshot draws nothing until the list catches
                    // up.
                    null -> Unit
                }
            }
        }

        // Header: chain name opens chain info; the offline strip sits under it.
        if (v != null && !notFound && items.isNotEmpty()) {
            // The header shows only over a non-empty pager; the not-found, error and empty states
            // draw their own top bar. Ink at 0.6 alpha keeps the media visible behind it.
            Column(Modifier.fillMaxWidth().align(Alignment.TopCenter).background(McColors.ink.copy(alpha = 0.6f))) {
                McTopBar(
                    title = chainDisplayName(v, vm.myId),
                    onBack = { nav.popBackStack() },
                    actions = {
                        IconButton(
                            onClick = { muted = !muted },
                            modifier = Modifier.testTag("mute"),
                        ) {
                            // The icon and its description show the current state, and a tap flips
                            // it. The muted effect above then pushes the new value to the pool.
                            Icon(
                                if (muted) Icons.AutoMirrored.Rounded.VolumeOff else Icons.AutoMirrored.Rounded.VolumeUp,
                                contentDescription = if (muted) "Unmute" else "Mute",
                                tint = McColors.paper,
                            )
                        }
                        IconButton(
                            onClick = { nav.navigate(ChainInfoRoute(v.chain.id, v.chain.slug)) },
                            modifier = Modifier.testTag("chain-info-open"),
                        ) {
                            // Opens the info destination with both the chain's id and its slug.
                            Icon(Icons.Rounded.Info, contentDescription = "Chain info", tint = McColors.paper)
                        }
                    },
                )
                // The strip is passed !online, so it is shown while offline.
                OfflineBanner(!online)
            }
        }

        // Pinned above the navigation bar. It stacks the new-posts pill, the swipe hint, Reply and
        // the snackbar host, in that order, 8dp apart.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shown only while the view model counts newer posts below. A tap scrolls to the last
            // page of the current list.
            if (newBelow > 0) {
                StickerButton(
                    text = "$newBelow new",
                    onClick = { scope.scrollToLastPage(pager, itemsState) },
                    modifier = Modifier.testTag("new-below"),
                    compact = true,
                    container = McColors.bubblegum,
                )
            }
            // Hidden until the pager has landed and when only one post exists, since there is
            // nowhere to swipe.
            if (showHintState.value && items.size > 1 && positionedState.value) {
                Text(
                    "Swipe up for the next meme",
                    color = McColors.paper,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.testTag("swipe-hint"),
                )
            }
            // Signed-out viewers can reply too: the reply takes them through sign-in first.
            if (reply != null && items.isNotEmpty() && (v!!.viewer.canPost || !v.viewer.isAuthenticated)) {
                // reply being non-null means v was non-null, so v!! in the condition above cannot
                // throw.
                StickerButton(
                    text = "Reply",
                    onClick = reply,
                    modifier = Modifier.testTag("reply"),
                    icon = Icons.AutoMirrored.Rounded.Reply,
                )
            }
            // Hosts both the view model's messages and the link-copied notice raised from pages.
            SnackbarHost(snackbar)
        }
    }
}

/**
 * True for the first post after the read position at open written by someone else: where the "NEW" divider goes.
 * The viewer's own posts are never unread to them, as in [ChainTimeline.initialIndex].
 */
private fun isFirstUnread(items: List<ChainItem>, page: Int, readAtOpen: Long, myId: String?): Boolean =
    page == items.indexOfFirst { it is ChainItem.Real && it.post.seq > readAtOpen && it.post.author?.id != myId }

/** One posted meme: its media, overlays, author line and post menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PostPage(
    post: Post,
    page: Int,
    vm: ChainViewModel,
    pool: PlayerPool,
    entry: ChainEntryPoint,
    playing: Boolean,
    isNew: Boolean,
    seen: Boolean,
    urls: Map<String, String>,
    onTogglePause: () -> Unit,
    onLooped: () -> Unit,
    onQueuePlay: () -> Unit,
    onReply: () -> Unit,
    nav: NavController,
    navigator: Navigator?,
    snackbar: SnackbarHostState,
) {
    // Holds the state of one post page: its media, the overlay badges, the author row and the menu
    // with its dialogs and forward sheet.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val meme = post.meme
    val media = meme?.media
    // Plain remember: an open menu closes on a configuration change. The confirm dialogs and the
    // forward sheet use rememberSaveable, so they survive one.
    var menu by remember { mutableStateOf(false) }
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    var confirmBlock by rememberSaveable { mutableStateOf(false) }
    var forwarding by rememberSaveable { mutableStateOf(false) }
    // Burned-in captions are already in the pixels; only separate ones are painted.
    val captionTop = meme?.captionTop.takeIf { meme?.captionsBurned == false }
    // Null when the meme is missing or its captions are burned in. captionsBurned must be exactly
    // false for a caption to be painted.
    val captionBottom = meme?.captionBottom.takeIf { meme?.captionsBurned == false }

    // Tagged with the post id so each page can be found on its own.
    Box(Modifier.fillMaxSize().testTag("post:${post.id}")) {
        // The first match decides. A queue post shows its card even if its state is not "ok". Any
        // post whose state is not "ok" is a tombstone before its media is looked at. Hosted media
        // that is not yet playable shows as "processing".
        when {
            post.queue != null -> QueuePostCard(post, vm.slug, onPlay = onQueuePlay, onReply = onReply,
                modifier = Modifier.align(Alignment.Center))
            post.state != "ok" -> TombstoneCard(post.state, post.viewer.isAuthor)
            media is HostedMedia && !ChainViewModel.hostedPlayable(post) ->
                TombstoneCard("processing", post.viewer.isAuthor)
            media is HostedMedia -> {
                // URLs are looked up as "bucket/path". Until urlMap holds the video's entry, the
                // page shows a loader, and it recomposes when the map fills.
                val video = urls["${media.bucket}/${media.videoPath}"]
                if (video == null) {
                    FullScreenLoading()
                } else {
                    // Hosted clips are cached under cacheKey(bucket, videoPath).
                    PooledPlayer(
                        pool, page, ChainViewModel.cacheKey(media.bucket, media.videoPath), video,
                        cacheable = true, playing = playing, onLooped = onLooped,
                    ) { player ->
                        MemePlayer(
                            player, media.width, media.height, playing,
                            posterUrl = urls["${media.bucket}/${media.posterPath}"],
                            captionTop = captionTop, captionBottom = captionBottom,
                            onTap = onTogglePause,
                        )
                    }
                }
            }
            media is RemoteMedia -> {
                // Resolution restarts whenever the provider or item id changes. The value stays
                // null, and the page shows a loader, until resolve returns.
                val resolution by produceState<RemoteResolution?>(null, media.provider, media.providerItemId) {
                    value = entry.remoteResolver().resolve(media.provider, media.providerItemId)
                }
                // Remote clips use "provider:itemId" as the pool key and are not cached. Their
                // size comes from the resolution, not from the post.
                when (val r = resolution) {
                    null -> FullScreenLoading()
                    is RemoteResolution.Unavailable -> RemoteUnavailableTile(media.provider, r.reason)
                    is RemoteResolution.Playable -> PooledPlayer(
                        pool, page, "${media.provider}:${media.providerItemId}", r.mp4Url,
                        cacheable = false, playing = playing, onLooped = onLooped,
                    ) { player ->
                        MemePlayer(
                            player, r.width, r.height, playing,
                            captionTop = captionTop, captionBottom = captionBottom,
                            onTap = onTogglePause,
                        )
                    }
                }
                // The attribution is drawn whenever the provider is "giphy", even while the clip
                // resolves or is unavailable.
                if (media.provider == "giphy") {
                    PoweredByGiphy(Modifier.align(Alignment.TopEnd).padding(top = 120.dp, end = 12.dp))
                }
            }
            else -> TombstoneCard(post.state, post.viewer.isAuthor)
        }

        // The badge marks the first unread post from someone else, and only for members, as worked
        // out by the caller.
        if (isNew) {
            Text(
                "NEW",
                color = McColors.outline,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = 120.dp, start = 16.dp)
                    .background(McColors.mustard, McShapes.pill)
                    .padding(horizontal = 10.dp, vertical = 4.dp)
                    .testTag("new-divider"),
            )
        }

        // Author line, source chip and post menu, above the reply bar.
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 16.dp, end = 8.dp, bottom = 140.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // No chip when the view model gives no attribution. When the chip has no url, onOpen
            // is null.
            vm.attributionOf(post)?.let { chip ->
                SourceChip(chip, onOpen = chip.url?.let { url -> { entry.targetLauncher().openSource(ctx, url) } })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A post with no author reads "Someone" and has no profile link, menu entry or
                // block option.
                val author = post.author
                Column(Modifier.weight(1f)) {
                    Text(
                        author?.let { "@${it.username}" } ?: "Someone",
                        color = McColors.paper,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .then(if (author != null) Modifier.clickable { nav.navigate(ProfileRoute(author.username)) } else Modifier)
                            .testTag("post-author"),
                    )
                    // "· Seen" is appended only when the caller says this post is the roster's
                    // seen post.
                    Text(
                        TimeText.ago(post.createdAt) + if (seen) " · Seen" else "",
                        color = McColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = if (seen) Modifier.testTag("seen") else Modifier,
                    )
                }
                // The Box anchors the dropdown to the overflow button.
                Box {
                    IconButton(onClick = { menu = true }, modifier = Modifier.testTag("post-menu")) {
                        Icon(Icons.Rounded.MoreVert, contentDescription = "More", tint = McColors.paper)
                    }
                    // Every item sets menu = false before it acts, so the menu is closed before a
                    // dialog, sheet or navigation takes over.
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        DropdownMenuItem(
                            text = { Text("Share link") },
                            onClick = { menu = false; vm.shareLink(post) },
                            modifier = Modifier.testTag("menu-share"),
                        )
                        // Copies locally through ShareSheet and confirms with a snackbar; Share
                        // link instead goes through the view model.
                        DropdownMenuItem(
                            text = { Text("Copy link") },
                            onClick = {
                                menu = false
                                ShareSheet.copy(ctx, "Meme link", vm.linkFor(post))
                                scope.showLinkCopiedSnackbar(snackbar)
                            },
                            modifier = Modifier.testTag("menu-copy"),
                        )
                        // Forward is offered only to signed-in users; a null navigator counts as
                        // signed out.
                        if (navigator?.signedIn == true) {
                            DropdownMenuItem(
                                text = { Text("Forward") },
                                onClick = { menu = false; forwarding = true },
                                modifier = Modifier.testTag("menu-forward"),
                            )
                        }
                        if (author != null) {
                            DropdownMenuItem(
                                text = { Text("View @${author.username}") },
                                onClick = { menu = false; nav.navigate(ProfileRoute(author.username)) },
                                modifier = Modifier.testTag("menu-profile"),
                            )
                        }
                        // The server-given canDelete flag decides, not authorship.
                        if (post.viewer.canDelete) {
                            DropdownMenuItem(
                                text = { Text("Delete", color = McColors.tomato) },
                                onClick = { menu = false; confirmDelete = true },
                                modifier = Modifier.testTag("menu-delete"),
                            )
                        }
                        // Authors never see Report or Block on their own posts. Block also needs a
                        // known author and a signed-in user.
                        if (!post.viewer.isAuthor) {
                            DropdownMenuItem(
                                text = { Text("Report") },
                                onClick = { menu = false; nav.navigate(ReportRoute("post", post.id, vm.slug)) },
                                modifier = Modifier.testTag("menu-report"),
                            )
                            if (author != null && navigator?.signedIn == true) {
                                DropdownMenuItem(
                                    text = { Text("Block @${author.username}", color = McColors.tomato) },
                                    onClick = { menu = false; confirmBlock = true },
                                    modifier = Modifier.testTag("menu-block"),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialogs sit outside the page Box, so they overlay the whole screen. Each clears its flag
    // before it calls the view model.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Delete this meme?",
            message = "It's removed from the chain for everyone.",
            confirmLabel = "Delete", destructive = true,
            onConfirm = { confirmDelete = false; vm.deletePost(post) },
            onDismiss = { confirmDelete = false },
        )
    }
    if (confirmBlock) {
        ConfirmDialog(
            title = "Block @${post.author?.username}?",
            message = "You won't see their memes anymore.",
            confirmLabel = "Block", destructive = true,
            onConfirm = { confirmBlock = false; vm.block(post) },
            onDismiss = { confirmBlock = false },
        )
    }
    // skipPartiallyExpanded opens the sheet straight to full height.
    if (forwarding) {
        val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { forwarding = false },
            sheetState = sheet,
            containerColor = McColors.inkRaised,
        ) {
            Text("Forward", Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.titleLarge)
            // The picker's height is bounded between 300dp and 640dp inside the sheet.
            Box(Modifier.fillMaxWidth().heightIn(min = 300.dp, max = 640.dp)) {
                // Confirming closes the sheet and then forwards to the chosen targets. "New group"
                // closes it and navigates to chain creation.
                TargetPicker(
                    onConfirm = { targets ->
                        forwarding = false
                        vm.forward(post, targets)
                    },
                    onNewGroup = { forwarding = false; nav.navigate(CreateChainRoute) },
                )
            }
        }
    }
}

/**
 * Loads [url] into this page's pool slot and hands the slot's player to [content]; while
 * [playing], a loop of the clip is reported through [onLooped].
 */
@Composable
private fun PooledPlayer(
    pool: PlayerPool,
    page: Int,
    key: String,
    url: String,
    cacheable: Boolean,
    playing: Boolean,
    onLooped: () -> Unit,
    content: @Composable (androidx.media3.exoplayer.ExoPlayer) -> Unit,
) {
    // The slot comes from the pool for this page index, so pages that map to the same slot share
    // one player.
    val slot = pool.slot(page)
    // Keyed on slot and media key: the clip is loaded once when the pair first appears or changes,
    // not on every recomposition.
    val player = remember(slot, key) { pool.player(slot).also { pool.load(slot, key, url, cacheable) } }
    // The updated states let the listener, added once per player, see the latest callback and
    // playing flag without being re-registered.
    val looped by rememberUpdatedState(onLooped)
    val isPlaying by rememberUpdatedState(playing)
    DisposableEffect(player) {
        // Loops are reported only while this page is playing, so a preloaded neighbour looping off
        // screen never triggers auto-advance.
        val listener = LoopListener { if (isPlaying) looped() }
        player.addListener(listener)
        // The effect ends in the DisposableEffectResult that PostPageDisposable builds from this
        // player and listener. A player change disposes it before the new listener is added.
        PostPageDisposable(player, listener)
    }
    // A page coming back to a slot another page took meanwhile loads its clip again.
    LaunchedEffect(playing) { if (playing) pool.load(slot, key, url, cacheable) }
    // The caller's content receives the slot's player.
    content(player)
}

/** A post still in the on-phone send queue: its poster and the send state, with retry/discard. */
@Composable
private fun PendingPage(item: ChainItem.Pending, vm: ChainViewModel) {
    // Draws one pending send: its poster, a status panel and, on failure, the Retry and Discard
    // buttons.
    val state = item.pending.state
    Box(Modifier.fillMaxSize().background(McColors.ink).testTag("pending:${item.pending.postId}")) {
        // Without a poster file, only the status panel is drawn on ink.
        item.posterFile?.let {
            AsyncImage(
                model = File(it),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // The panel is centered on a translucent raised background, so the poster stays visible
        // behind it.
        Column(
            Modifier.align(Alignment.Center).background(McColors.inkRaised.copy(alpha = 0.85f), McShapes.md).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Maps the send state to one line. Uploading shows the fraction as a truncated
            // percent: 0.427 gives "Uploading 42%…". Any state not listed falls back to
            // "Sending…".
            Text(
                when (state) {
                    is SendState.Failed -> "Couldn't send"
                    is SendState.Sent -> "Sent"
                    // Matched by equality rather than by type, unlike the other cases.
                    SendState.WaitingForNetwork -> "Waiting for a connection…"
                    is SendState.Uploading -> "Uploading ${(state.fraction * 100).toInt()}%…"
                    else -> "Sending…"
                },
                color = McColors.paper,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.testTag("pending-state"),
            )
            // The action buttons appear only for a failed send.
            if (state is SendState.Failed) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Retry is offered only when the failure is marked retryable, while Discard is
                    // always available, so a failed send can always be cleared.
                    if (state.retryable) {
                        StickerButton(
                            text = "Retry", onClick = { vm.retrySend(item.pending) },
                            modifier = Modifier.testTag("pending-retry"), compact = true,
                        )
                    }
                    StickerSecondaryButton(
                        text = "Discard", onClick = { vm.discardSend(item.pending) },
                        modifier = Modifier.testTag("pending-discard"), compact = true,
                    )
                }
            }
        }
    }
}
