package app.callatra.android.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.MyChains
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.dto.MediaRef
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.data.realtime.Connectivity
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.media.MediaUrls
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.DeepLink
import app.callatra.android.core.nav.DeepLinkHosts
import app.callatra.android.core.nav.DeepLinkParser
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.push.InboxSync
import app.callatra.android.core.send.PendingPost
import app.callatra.android.core.send.PostSender
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Home screen state: the resume list (own chains, freshest activity first),
 * infinite scroll, pull-to-refresh, presigned thumbnail URLs, the
 * offline-queue indicators (per-chain queued posts), and the friend-request
 * badge.
 *
 * Paging: `lastPostAt ?? createdAt` of the row above becomes the next
 * `before`.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
  private val backend: Backend,
  private val cache: CacheStore,
  private val urls: MediaUrlRepository,
  private val config: McConfig,
  val prefs: Prefs,
  connectivity: Connectivity,
  inbox: InboxSync,
  sender: PostSender,
) : ViewModel() {

  /** null until the first load. */
  val chains = MutableStateFlow<List<ChainView>?>(null)
  val error = MutableStateFlow<String?>(null)
  val refreshing = MutableStateFlow(false)
  val loadingMore = MutableStateFlow(false)
  val hasMore = MutableStateFlow(false)

  /** Media cache key -> presigned thumbnail URL; merged on every load. */
  val thumbs = MutableStateFlow<Map<String, String>>(emptyMap())

  val pendingFriends = MutableStateFlow(0)
  val online = connectivity.online

  /** The acting account's id, null when signed out. */
  val myId: String? get() = backend.userId

  /** Offline-queue indicators: chainId -> this account's queued/sending posts. */
  val pending: StateFlow<Map<String, List<PendingPost>>> =
    sender.pendingAll
      .map { list -> list.groupBy { it.chainId } }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

  init {
    viewModelScope.launch {
      // Instant paint from the cache, then the network refresh.
      cache.get("my_chains", MyChains.serializer())?.let { publish(it.chains, it.hasMore) }
      // Seed the friend badge from the cached /me (if any) before the fresh call.
      cache.get("me", Me.serializer())?.let { pendingFriends.value = it.pendingFriendRequests }
      refresh(silent = true)
    }
    // Realtime inbox changes: refresh the list.
    viewModelScope.launch { inbox.changes.collect { refresh(silent = true) } }
    // Coming back online: retry a failed load without waiting for a nudge.
    viewModelScope.launch { connectivity.online.collect { if (it && error.value != null) refresh(silent = true) } }
  }

  fun refresh(silent: Boolean = false) {
    // Only a visible refresh sets this flag, so a manual pull is dropped while a spinner shows,
    // but silent refreshes never block each other or a manual one.
    if (refreshing.value) return
    if (!silent) refreshing.value = true
    viewModelScope.launch {
      try {
        val page = backend.myChains(limit = PAGE)
        cache.put("my_chains", MyChains.serializer(), page)
        publish(page.chains, page.hasMore)
        error.value = null
        // A failing /me is ignored: the list already loaded, and the badge keeps its last value.
        runCatching { backend.me() }.getOrNull()?.let {
          pendingFriends.value = it.pendingFriendRequests
          cache.put("me", Me.serializer(), it)
        }
      } catch (e: Exception) {
        // Coroutine cancellation must propagate, or the catch-all would turn a cleared ViewModel
        // into an error message.
        if (e is CancellationException) throw e
        error.value = e.userMessage()
      } finally {
        // Only the refresh that set it clears it, so a silent one ending mid-pull keeps the spinner.
        if (!silent) refreshing.value = false
      }
    }
  }

  fun loadMore() {
    val current = chains.value ?: return
    if (!hasMore.value || loadingMore.value) return
    val anchor = current.lastOrNull() ?: return
    // A row with neither timestamp gives no cursor, so paging stops there.
    val before = anchor.chain.lastPostAt ?: anchor.chain.createdAt ?: return
    loadingMore.value = true
    viewModelScope.launch {
      try {
        val page = backend.myChains(before = before, limit = PAGE)
        // distinctBy keeps the first occurrence, so a row already on screen wins over a duplicate
        // from the new page.
        publish((current + page.chains).distinctBy { it.chain.id }, page.hasMore)
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Keep what's on screen; the next scroll retries.
      } finally {
        loadingMore.value = false
      }
    }
  }

  private suspend fun publish(list: List<ChainView>, more: Boolean) {
    // Freshest activity first: lastPostAt, falling back to createdAt for
    // chains with no posts.
    chains.value = list.sortedByDescending { it.chain.lastPostAt ?: it.chain.createdAt }
    hasMore.value = more
    // One presign round trip for every preview poster in the page.
    val posters = list.mapNotNull { it.lastPost?.poster }
    if (posters.isNotEmpty()) {
      // New URLs overwrite matching keys and older entries stay; on failure the map is unchanged
      // and those rows show no thumbnail.
      try { thumbs.value = thumbs.value + urls.urls(posters) } catch (e: Exception) {
        if (e is CancellationException) throw e
      }
    }
  }

  /**
   * Null for a null ref or a poster that has no presigned URL yet.
   */
  fun thumbFor(ref: MediaRef?): String? = ref?.let { thumbs.value[MediaUrls.cacheKey(it)] }

  fun avatar(path: String?): String? = urls.avatarUrl(path)

  // --- search: a /c/<slug> deep link, a bare slug, or a share URL -> route ---

  fun routeFor(input: String): Any? {
    val t = input.trim()
    if (t.isEmpty()) return null
    // A bare slug is exactly 12 characters from this alphabet and skips deep-link parsing.
    if (SLUG.matches(t)) return ChainRoute(t) // a bare slug
    val parsed = DeepLinkParser.parse(t, DeepLinkHosts(config.appLinkHost, config.webBaseUrl), config.env, config.debug) as? DeepLink.Open
    val route = parsed?.route
    // Only chain and profile routes count; any other parsed link falls through to the /c/ scan.
    if (route is ChainRoute || route is ProfileRoute) return route
    // The scan finds a /c/ slug anywhere in the text, such as a share URL from a host the parser
    // does not accept.
    val slug = Regex("/c/([A-HJ-NP-Za-km-z2-9]{12})").find(t)?.groupValues?.get(1)
    return slug?.let { ChainRoute(it) }
  }

  companion object {
    const val PAGE = 30
    private val SLUG = Regex("^[A-HJ-NP-Za-km-z2-9]{12}$")
  }
}
