package app.callatra.android.feature.chain

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.ChainPage
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.HostedMedia
import app.callatra.android.core.data.dto.MediaRef
import app.callatra.android.core.data.dto.Member
import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.toAppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.local.OutboxDao
import app.callatra.android.core.data.local.PendingReadDao
import app.callatra.android.core.data.local.PendingReadEntity
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.data.realtime.Connectivity
import app.callatra.android.core.data.realtime.PostChange
import app.callatra.android.core.data.realtime.RealtimeHub
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.media.MediaUrls
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.push.ForegroundChainTracker
import app.callatra.android.core.push.Notifier
import app.callatra.android.core.send.ConversationShortcuts
import app.callatra.android.core.send.OutboxContent
import app.callatra.android.core.send.PendingPost
import app.callatra.android.core.send.PostSender
import app.callatra.android.core.send.PostTargetSpec
import app.callatra.android.core.send.SendState
import app.callatra.android.targets.AttributionPresenter
import app.callatra.android.targets.SourceChipUi

import java.util.concurrent.CancellationException

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * Chain screen state: server posts (oldest → newest) plus queued sends,
 * paged in both directions from the position chosen at open.
 */
@HiltViewModel
class ChainViewModel @Inject constructor(
    private val backend: Backend,
    private val cache: CacheStore,
    private val urls: MediaUrlRepository,
    private val realtime: RealtimeHub,
    private val sender: PostSender,
    private val outbox: OutboxDao,
    private val pendingReads: PendingReadDao,
    private val shortcuts: ConversationShortcuts,
    private val foreground: ForegroundChainTracker,
    private val notifier: Notifier,
    private val attribution: AttributionPresenter,
    private val json: Json,
    val prefs: Prefs,
    connectivity: Connectivity,
    savedState: SavedStateHandle,
) : ViewModel() {
    companion object {
        const val PAGE = 30

        /**
         * A post is playable only when the media is verified and the post state is "ok".
         */
        fun hostedPlayable(p: Post): Boolean =
            (p.meme?.media as? HostedMedia)?.verified == true && p.state == "ok"

        fun cacheKey(bucket: String, path: String) =
            MediaUrls.cacheKey(MediaRef(bucket, path))
    }

    private val route = savedState.toRoute<ChainRoute>()
    val slug: String = route.slug
    val focusPostId: String? = route.focusPostId
    val openComposer: Boolean = route.openComposer

    val view = MutableStateFlow<ChainView?>(null)

    /** Server truth, oldest → newest. */
    private val posts = MutableStateFlow<List<Post>>(emptyList())

    /** Outbox truth, dedup'd against `posts` by [rebuild]. */
    private val pending = MutableStateFlow<List<ChainItem.Pending>>(emptyList())
    val items = MutableStateFlow<List<ChainItem>>(emptyList())

    val notFound = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val loading = MutableStateFlow(true)
    val hasMoreBefore = MutableStateFlow(false)
    val hasMoreAfter = MutableStateFlow(false)

    /** Resolved media URLs keyed by `bucket/path`. */
    val urlMap = MutableStateFlow<Map<String, String>>(emptyMap())

    val members = MutableStateFlow<List<Member>>(emptyList())

    /** New-post count while scrolled off the bottom (posts by others only). */
    val newBelow = MutableStateFlow(0)

    val online: StateFlow<Boolean> = connectivity.online

    /** Index (into [items]) to land on at open. */
    val initialIndex = MutableStateFlow<Int?>(null)

    /** Read seq captured at first open (for the "NEW" divider). */
    var readAtOpen = 0L
        private set

    /**
     * Emissions with no active collector are dropped, since there is no replay. Up to 4 are
     * buffered for slow collectors.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    /** Share URLs to hand to the system share sheet. */
    private val _shareUrls = MutableSharedFlow<String>(extraBufferCapacity = 2)
    val shareUrls: SharedFlow<String> = _shareUrls

    private var pagingBack = false
    private var pagingForward = false

    private var maxRead = 0L
    private var readJob: Job? = null
    private var realtimeJob: Job? = null
    private var pollJob: Job? = null
    private var active = false

    /** Index of the last settled page. */
    private var current = 0
    private var lastMembersAt = 0L
    private var pendingJob: Job? = null

    init {
        viewModelScope.launch { load(firstLoad = true) }
        viewModelScope.launch {
            // Back online: replay read cursors queued while offline.
            connectivity.online.collect { online ->
                if (online) flushReads()
            }
        }
        viewModelScope.launch {
            // Hidden flips the already-loaded window in place.
            prefs.hiddenPosts.collect { rebuild() }
        }
    }

    val myId: String? get() = backend.userId

    /**
     * Until the chain has opened once, a retry is a first load, including the cache preview.
     */
    fun retry(): Job = viewModelScope.launch { load(firstLoad = initialIndex.value == null) }

    private suspend fun load(firstLoad: Boolean) {
        loading.value = true
        try {
            if (firstLoad) {
                // The cached page is shown while the fetch runs.
                cache.get(CacheStore.chainPage(slug), ChainPage.serializer())?.let {
                    apply(it, fromCache = true)
                }
            }
            val fetched = backend.chainPage(slug, focusPostId, limit = PAGE)
            if (fetched == null) {
                // A missing chain counts as not found only when nothing is shown yet. Cached
                // content stays visible.
                if (posts.value.isEmpty()) notFound.value = true
                return
            }
            var page: ChainPage = fetched
            // Without a focus post, jump to the unread window: fetch the page after
            // the last read seq (from the start for non-members).
            val view = page.chainView
            val oldest = page.posts.minOfOrNull { it.seq } ?: 0L
            // Without a focus post, the open jumps to the first unread post. Example: the newest
            // page spans seq 100–129 and lastReadSeq is 40; 41 < 100, so the page after 40 is
            // fetched instead. With lastReadSeq 99 the page already holds seq 100, so it is kept.
            // Non-members start from the beginning (after = 0).
            if (focusPostId == null && page.hasMoreBefore && page.posts.isNotEmpty()) {
                val after = when {
                    !view.viewer.isMember -> 0L
                    view.viewer.lastReadSeq + 1 < oldest -> view.viewer.lastReadSeq
                    else -> null
                }
                if (after != null) {
                    backend.chainPosts(slug, afterSeq = after, limit = PAGE)?.let { tail ->
                        page = page.copy(posts = tail.posts, hasMoreAfter = tail.hasMore,
                            hasMoreBefore = after > 0 && tail.posts.isNotEmpty())
                    }
                }
            }
            apply(page, fromCache = false)
            // The stored page is the adjusted unread window, so the next open previews the same
            // window.
            cache.put(CacheStore.chainPage(slug), ChainPage.serializer(), page)
            // Success clears the error banner. A refresh failure while content is
            // shown keeps it.
            error.value = null
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine teardown is not shown as an error.
            if (e is CancellationException) throw e
            // The error banner only appears over an empty screen.
            if (posts.value.isEmpty() && view.value == null) error.value = e.userMessage()
        } finally {
            loading.value = false
        }
    }

    private suspend fun apply(page: ChainPage, fromCache: Boolean) {
        view.value = page.chainView
        // After the initial open, merge server truth into the loaded window instead
        // of replacing it, so the open position holds.
        posts.value = ChainTimeline.merge(
            if (fromCache || initialIndex.value == null) emptyList() else posts.value,
            page.posts
        )
        hasMoreBefore.value = page.hasMoreBefore
        hasMoreAfter.value = page.hasMoreAfter
        rebuild()
        resolveUrls(page.posts)

        // The landing index and the read baseline are set once, from the network page only. The
        // cached preview never fixes the position. This also means onOpened runs at most once.
        if (!fromCache && initialIndex.value == null) {
            readAtOpen = page.chainView.viewer.lastReadSeq
            maxRead = readAtOpen
            // The pager shows items, which leave hidden posts out, so the index is taken without them.
            initialIndex.value = ChainTimeline.initialIndex(
                posts = posts.value.filter { it.id !in prefs.hiddenPosts.value },
                focusPostId = focusPostId,
                lastReadSeq = page.chainView.viewer.lastReadSeq,
                myId = myId,
                isMember = page.chainView.viewer.isMember,
            )
            onOpened(page.chainView)
        }
    }

    private fun onOpened(view: ChainView) {
        if (view.viewer.isMember) {
            shortcuts.onChainActivity(view)
            startRealtime(view.chain.id)
            refreshMembers(force = true)
        }
        // Fold this chain's queued sends in as pending rows.
        pendingJob?.cancel()
        pendingJob = viewModelScope.launch {
            sender.pendingFor(view.chain.id).collect { list ->
                pending.value = list.map { ChainItem.Pending(it, posterOf(it)) }
                rebuild()
            }
        }
        // If the screen became active before the chain loaded, setActive had no chain id to enter.
        // The enter happens here instead.
        if (active) foreground.enter(view.chain.id)
    }

    /**
     * An undecodable or missing outbox row just gives no poster.
     */
    internal suspend fun posterOf(p: PendingPost): String? = try {
        outbox.get(p.sendId)?.contentJson
            ?.let { json.decodeFromString(OutboxContent.serializer(), it) }?.posterFile
    } catch (e: Exception) {
        null
    }

    internal fun rebuild() {
        // Optimistic rows can briefly coexist with their canonical post; the post
        // wins, the pending row yields.
        val hidden = prefs.hiddenPosts.value
        val serverIds = posts.value.filter { it.id !in hidden }.map { it.id }.toSet()
        val serverRows = posts.value
            .filter { it.id !in hidden }
            .map { ChainItem.Real(it) as ChainItem }
        // Pending rows always follow server rows. A pending row is dropped once its post id
        // appears among the visible server posts.
        items.value = serverRows + pending.value.filterNot { it.pending.postId in serverIds }
    }

    // MARK: - Media URLs (one batched lookup per page)
    private suspend fun resolveUrls(list: List<Post>) {
        val refs = list.flatMap {
            val m = it.meme?.media as? HostedMedia
            // Each hosted post needs two URLs, poster and video. Reply-quote posters are added to
            // the same request.
            if (m == null) emptyList()
            else listOf(MediaRef(m.bucket, m.posterPath), MediaRef(m.bucket, m.videoPath))
        } + list.mapNotNull {
            // Reply-quote posters resolve in the same batch.
            it.parent?.poster
        }
        if (refs.isEmpty()) return
        try {
            // New URLs are added to the existing map. On failure the old entries stay.
            urlMap.value = urlMap.value + urls.urls(refs)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Missing URLs are retried with the next page.
        }
    }

    fun urlOf(bucket: String, path: String): String? = urlMap.value["$bucket/$path"]
    fun avatar(path: String?): String? = urls.avatarUrl(path)

    fun attributionOf(post: Post): SourceChipUi? =
        // Only https:// sources get a chip.
        post.meme?.source?.takeIf { it.url?.startsWith("https://") == true }
            ?.let { runCatching { attribution.present(it) }.getOrNull() }

    // MARK: - Paging

    /** Tracked position from the caller's pager — paging and read both run off it. */
    fun onPageSettled(index: Int) {
        current = index
        val list = items.value
        // Example: with 30 items, settling on index 27 or later pages forward.
        val atNewest = index >= list.size - 3
        if (atNewest) loadAfter()
        if (index <= 3) loadBefore()
        // Only reaching the last item clears the unread badge.
        if (index >= list.size - 1) newBelow.value = 0
        // Read frontier advances with what is on screen.
        (list.getOrNull(index) as? ChainItem.Real)?.let { scheduleRead(it.post.seq) }
    }

    /** Page forward when the caller's pager approaches the newest loaded page. */
    fun loadAfter() {
        // The flag prevents overlapping forward requests. It is reset in finally.
        if (pagingForward) return
        // An empty window pages from the start (after 0).
        val newest = posts.value.maxOfOrNull { it.seq } ?: 0L
        pagingForward = true
        viewModelScope.launch {
            try {
                backend.chainPosts(slug, afterSeq = newest, limit = PAGE)?.let { fwd ->
                    if (fwd.posts.isNotEmpty()) {
                        // Only count as unread when the user isn't already at the bottom
                        // (measured before the new page lands).
                        val wasAtBottom = current >= items.value.size - 1
                        posts.value = ChainTimeline.merge(posts.value, fwd.posts)
                        rebuild()
                        resolveUrls(fwd.posts)
                        if (!wasAtBottom) {
                            // The user's own posts are not counted as new.
                            newBelow.value += fwd.posts.count { it.author?.id != myId }
                        }
                    }
                    hasMoreAfter.value = fwd.hasMore
                }
            } catch (e: Exception) { if (e is CancellationException) throw e } finally {
                pagingForward = false
            }
        }
    }

    private fun loadBefore() {
        if (pagingBack || !hasMoreBefore.value) return
        // No posts means no anchor, so backward paging waits for the first load.
        val oldest = posts.value.minOfOrNull { it.seq } ?: return
        pagingBack = true
        viewModelScope.launch {
            try {
                backend.chainPosts(slug, beforeSeq = oldest, limit = PAGE)?.let { back ->
                    posts.value = ChainTimeline.merge(posts.value, back.posts)
                    hasMoreBefore.value = back.hasMore
                    rebuild()
                    resolveUrls(back.posts)
                }
            } catch (e: Exception) { if (e is CancellationException) throw e } finally {
                pagingBack = false
            }
        }
    }

    // MARK: - Realtime + polling

    /** Foreground gates the poll (20s for members, 10s otherwise) and the
     *  foreground chain tracking. */
    fun setActive(on: Boolean) {
        active = on
        val v = view.value
        if (on) {
            if (v != null) foreground.enter(v.chain.id)
            pollJob?.cancel()
            pollJob = viewModelScope.launch {
                while (isActive) {
                    // Members poll every 20 s, everyone else every 10 s. The interval is re-read
                    // each cycle.
                    delay(if (view.value?.viewer?.isMember == true) 20_000L else 10_000L)
                    poll()
                }
            }
        } else {
            if (v != null) foreground.leave(v.chain.id)
            pollJob?.cancel()
            // Leaving sends the pending read immediately instead of after the debounce.
            flushReadNow()
        }
    }

    private suspend fun poll() {
        // No chain loaded yet (the first load failed): retry the full load instead.
        if (view.value == null) { load(firstLoad = initialIndex.value == null); return }
        loadAfter()
        refreshProcessing()
        refreshMembers(force = false)
    }

    private fun startRealtime(chainId: String) {
        // realtimeJob is never reset, so each ViewModel keeps at most one subscription.
        if (realtimeJob != null) return
        realtimeJob = viewModelScope.launch {
            // An inserted post means new posts, so page forward. Otherwise an existing post
            // changed, so refresh the ones still processing.
            realtime.chainChanges(chainId).collect { change ->
                if (change is PostChange.Inserted) loadAfter()
                else refreshProcessing()
            }
        }
    }

    private suspend fun refreshProcessing() {
        val stale = posts.value.filter {
            val m = it.meme?.media as? HostedMedia
            it.state == "processing" || (m != null && !m.verified)
        }
        // At most 5 stale posts are refreshed per pass.
        for (p in stale.take(5)) refreshPost(p.id)
    }

    fun refreshPost(postId: String) {
        viewModelScope.launch {
            try {
                val fresh = backend.post(slug, postId)
                // A null result means the post is gone, so it is dropped from the window.
                posts.value = if (fresh == null) {
                    posts.value.filterNot { it.id == postId }
                } else ChainTimeline.merge(posts.value, listOf(fresh))
                rebuild()
                fresh?.let { resolveUrls(listOf(it)) }
            } catch (e: Exception) { if (e is CancellationException) throw e }
        }
    }

    private fun refreshMembers(force: Boolean) {
        // Roster is fetched for members only, at most every 30s unless forced.
        val v = view.value ?: return
        if (!v.viewer.isMember) return
        val now = System.currentTimeMillis()
        // lastMembersAt is set before the fetch, so a failed fetch still waits 30 s.
        if (!force && now - lastMembersAt < 30_000L) return
        lastMembersAt = now
        viewModelScope.launch {
            try { members.value = backend.members(v.chain.id) } catch (e: Exception) {
                if (e is CancellationException) throw e
            }
        }
    }

    /** "Seen" goes to the author's newest post iff every other member has read it. */
    fun seenPostId(): String? {
        val me = myId ?: return null
        val mine = posts.value.lastOrNull { it.author?.id == me } ?: return null
        val others = members.value.filter { it.profile.id != me }
        // With no other members there is no "Seen".
        return if (others.isNotEmpty() && others.all { it.lastReadSeq >= mine.seq }) mine.id else null
    }

    // MARK: - Read cursor (forward-only, debounced)

    private fun scheduleRead(seq: Long) {
        val v = view.value ?: return
        // Reads are forward-only and debounced. Each settle cancels the previous timer, so only
        // the seq reached after 2.5 s of stillness is sent.
        if (!v.viewer.isMember || seq <= maxRead) return
        readJob?.cancel()
        readJob = viewModelScope.launch {
            delay(2500)
            markRead(v.chain.id, seq)
        }
    }

    private fun flushReadNow() {
        val v = view.value ?: return
        // On leaving the screen, the debounce is skipped and the post on screen is sent at once.
        val seq = (items.value.getOrNull(current) as? ChainItem.Real)?.post?.seq ?: return
        if (v.viewer.isMember && seq > maxRead) {
            readJob?.cancel()
            viewModelScope.launch { markRead(v.chain.id, seq) }
        }
    }

    private suspend fun markRead(chainId: String, seq: Long) {
        // maxRead is raised before the request. A later, lower seq is therefore skipped even when
        // this call fails. The offline path below keeps the queued value.
        if (seq <= maxRead) return
        maxRead = seq
        try {
            val r = backend.markRead(chainId, seq)
            view.value = view.value?.let { v ->
                v.copy(viewer = v.viewer.copy(lastReadSeq = r.lastReadSeq, unreadCount = r.unreadCount))
            }
            notifier.cancelChain(chainId)   // reading clears its notifications
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Only an offline or timeout failure queues the read for later replay;
            // other failures are dropped.
            if (e.toAppError() == AppError.Offline || e.toAppError() == AppError.Timeout) {
                // The queue also moves forward only. Example: queued 50 and new 45 keeps 50.
                val merged = maxOf(pendingReads.get(chainId)?.seq ?: 0L, seq)
                pendingReads.put(PendingReadEntity(chainId, merged))
            }
        }
    }

    internal suspend fun flushReads() {
        try {
            // If the queue can't be read, nothing is flushed. A markRead failure ends the loop
            // before clear, so that row and the rest stay queued.
            runCatching { pendingReads.all() }.getOrDefault(emptyList()).forEach { read ->
                backend.markRead(read.chainId, read.seq)
                pendingReads.clear(read.chainId, read.seq)
            }
        } catch (e: Exception) { if (e is CancellationException) throw e }
    }

    // MARK: - Moderation + share

    fun deletePost(post: Post) {
        viewModelScope.launch {
            try {
                backend.deletePost(post.id)
                // After a delete, the refetch either removes the row or merges its new state.
                refreshPost(post.id)
                _messages.emit("Deleted.")
            } catch (e: Exception) { if (e is CancellationException) throw e; _messages.emit(e.userMessage()) }
        }
    }

    /** Blocks the post's author and drops their posts from the loaded window. */
    fun block(post: Post) {
        val author = post.author ?: return
        viewModelScope.launch {
            try {
                backend.block(author.id)
                posts.value = posts.value.filterNot { it.author?.id == author.id }
                rebuild()
                // Drop the direct-chat shortcut and this chain's notifications.
                view.value?.let { v ->
                    if (v.chain.isDirect) shortcuts.remove(listOf(v.chain.id))
                    notifier.cancelChain(v.chain.id)
                }
                // The cached chain list is dropped so it refetches without the blocked chat.
                cache.delete("my_chains")
                _messages.emit("Blocked @${author.username}. You won't see their memes.")
            } catch (e: Exception) { if (e is CancellationException) throw e; _messages.emit(e.userMessage()) }
        }
    }

    /** Forward: enqueue, await the terminal state, then report once. */
    fun forward(post: Post, targets: List<PostTargetSpec>) {
        viewModelScope.launch {
            val handle = sender.forward(post.id, targets)
            _messages.emit("Sending…")
            // This suspends until a terminal state, so the message is sent exactly once. The else
            // branch is never reached.
            val outcome = sender.observe(handle.sendId).first { it is SendState.Sent || it is SendState.Failed }
            when (outcome) {
                is SendState.Sent -> {
                    _messages.emit(if (targets.size > 1) "Sent to ${targets.size} places." else "Sent.")
                    outcome.shareUrl?.let { _shareUrls.emit(it) }
                }
                is SendState.Failed -> _messages.emit(outcome.error.userMessage())
                else -> Unit
            }
        }
    }

    fun shareLink(post: Post?) {
        val v = view.value ?: return
        // Link-visible chains share the chain URL directly. Otherwise only the author may create a
        // public link by forwarding.
        if (v.chain.visibility == "link") {
            viewModelScope.launch {
                val url = backend.shareUrl(v.chain.slug, post?.id)
                _shareUrls.emit(url)
            }
            return
        }
        // Private: only the author can create a public link.
        if (post != null && post.author?.id == myId) {
            forward(post, listOf(PostTargetSpec(shareAsLink = true)))
        } else {
            viewModelScope.launch { _messages.emit("Only the author can share this publicly.") }
        }
    }

    /**
     * The route slug is used until the chain header has loaded.
     */
    fun linkFor(post: Post?): String = backend.shareUrl(view.value?.chain?.slug ?: slug, post?.id)

    /** Retry/discard act on the queued outbox row. */
    fun retrySend(p: PendingPost): Job = viewModelScope.launch { sender.retry(p.sendId) }
    fun discardSend(p: PendingPost): Job = viewModelScope.launch { sender.discard(p.sendId) }

    /** Re-fetches the chain header on resume once the chain has opened. */
    fun onResumeReload() {
        // Before the first open, load still owns the header.
        if (initialIndex.value == null) return
        viewModelScope.launch {
            try {
                // A null header means the chain is gone.
                backend.chain(slug)?.let { view.value = it } ?: run { notFound.value = true }
                rebuild()
            } catch (e: Exception) { if (e is CancellationException) throw e }
        }
    }

    override fun onCleared() {
        // Leave foreground tracking even if setActive(false) never ran.
        view.value?.let { foreground.leave(it.chain.id) }
        super.onCleared()
    }
}
