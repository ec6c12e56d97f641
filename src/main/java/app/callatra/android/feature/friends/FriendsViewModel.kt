/*
 * Backs the friends screen by loading the friend lists from the offline cache and then the
 * backend, running a debounced user search, and performing friend-request actions and direct-chain
 * lookup. Screen state is exposed as StateFlows, while one-off texts and chain slugs to navigate
 * to go through SharedFlows. Row actions and sendMeme share busyIds, so each profile has at most
 * one request in flight. Each successful row action starts a silent refresh so the friend lists
 * catch up with the change.
 */
package app.callatra.android.feature.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Friends
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.realtime.Connectivity
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.push.InboxSync

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Friends overview and user search: owns the friend lists (offline-cached), and runs
 *  friend-request actions and DM-chain creation. */
@HiltViewModel
class FriendsViewModel @Inject constructor(
    private val backend: Backend,
    private val cache: CacheStore,
    private val urls: MediaUrlRepository,
    connectivity: Connectivity,
    inbox: InboxSync,
) : ViewModel() {

    /**
     * Null until the cache or backend delivers a list, which keeps "not loaded yet" apart from an
     * empty list.
     */
    val friends = MutableStateFlow<Friends?>(null)
    val error = MutableStateFlow<String?>(null)
    val refreshing = MutableStateFlow(false)
    /**
     * Null means no active search because the query is under three characters, unlike an empty
     * list, which means nobody matched.
     */
    val results = MutableStateFlow<List<ProfileView>?>(null)
    val searching = MutableStateFlow(false)

    /** Ids with an in-flight action, so a fast second tap is dropped rather than racing. */
    val busyIds = MutableStateFlow<Set<String>>(emptySet())

    val online: StateFlow<Boolean> = connectivity.online

    /**
     * With no replay, texts emitted while nothing collects are dropped. The buffer lets emit
     * return without waiting on a slow collector for up to four queued messages.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    /** Slug of a direct chain to open after [sendMeme]. */
    private val _open = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val open: SharedFlow<String> = _open

    private var lastQuery = ""
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            // The cached copy is shown first so the screen has data while offline, and the silent
            // refresh then replaces it.
            cache.get("friends", Friends.serializer())?.let { friends.value = it }
            refresh(silent = true)
        }
        viewModelScope.launch {
            // Every inbox change re-fetches the lists without showing the spinner.
            inbox.changes.collect { refresh(silent = true) }
        }
    }

    fun avatar(path: String?): String? = urls.avatarUrl(path)

    fun refresh(silent: Boolean = false) {
        // Silent calls skip setting the flag, but their finally still clears it, so a silent
        // refresh that ends first also ends a visible spinner.
        if (!silent) refreshing.value = true
        viewModelScope.launch {
            try {
                val f = backend.friends()
                // The cache is written before the state is set, so the next start shows this list.
                cache.put("friends", Friends.serializer(), f)
                friends.value = f
                error.value = null
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled coroutine is not shown as an error
                // message.
                if (e is CancellationException) throw e
                error.value = e.userMessage()
            } finally {
                refreshing.value = false
            }
        }
    }

    fun search(q: String) {
        lastQuery = q.trim()
        searchJob?.cancel()
        // For example, " ab " trims to "ab", which has length 2. The results are cleared, and the
        // earlier job is already cancelled, so stale results cannot arrive afterwards.
        if (lastQuery.length < 3) {
            results.value = null
            searching.value = false
            return
        }
        searching.value = true
        searchJob = viewModelScope.launch {
            // This is the debounce: another keystroke within 300 ms cancels this job before the
            // backend is called.
            delay(300)
            try {
                results.value = backend.searchUsers(lastQuery)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.emit(e.userMessage())
            } finally {
                searching.value = false
            }
        }
    }

    /** Runs one row action, splicing the returned friend state into the visible
     *  search results so the row re-renders. */
    private fun act(id: String, success: String?, block: suspend () -> ProfileView?) {
        if (id in busyIds.value) return
        busyIds.value = busyIds.value + id
        viewModelScope.launch {
            try {
                // The row is replaced only when the block returns a view. If no search is showing,
                // results stays null.
                block()?.let { rel ->
                    results.value = results.value?.map { if (it.profile.id == id) rel else it }
                }
                success?.let { _messages.emit(it) }
                refresh(silent = true)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.emit(e.userMessage())
            } finally {
                // The id is released in finally so a failed action does not leave the row locked.
                busyIds.value = busyIds.value - id
            }
        }
    }

    fun add(p: Profile) = act(p.id, "Request sent to @${p.username}.") {
        backend.sendFriendRequest(p.id)
    }

    fun accept(p: Profile) = act(p.id, "You and @${p.username} are friends now.") {
        backend.respondFriendRequest(p.id, true)
    }

    fun decline(p: Profile) = act(p.id, null) {
        backend.respondFriendRequest(p.id, false)
    }

    fun cancel(p: Profile) = act(p.id, "Request cancelled.") {
        backend.removeFriend(p.id)
    }

    /** Gets the direct chain with `p` from the backend, then opens it. */
    fun sendMeme(p: Profile) {
        if (p.id in busyIds.value) return
        busyIds.value = busyIds.value + p.id
        viewModelScope.launch {
            try {
                val dm = backend.directChain(p.id)
                _open.emit(dm.chain.slug)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // When the exception is an AppException, the message of its wrapped error is
                // preferred over the exception's own.
                val appErr = (e as? AppException)?.error
                _messages.emit(appErr?.userMessage() ?: e.userMessage())
            } finally {
                busyIds.value = busyIds.value - p.id
            }
        }
    }
}
