/*
 * Backs a picker of send targets that starts with only the share-as-link option. load fills the
 * list from cached chains and friends, then from the backend, passing both through TargetMerge
 * with the user's id and avatar URLs. publish reads the friendsOnly value that load sets. toggle
 * keeps an ordered, capped selection of option keys.
 */
package app.callatra.android.core.send

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.callatra.android.core.config.Limits
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.MyChains
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Friends
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.repo.MediaUrlRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TargetPickerViewModel @Inject constructor(
    private val backend: Backend,
    private val cache: CacheStore,
    private val urls: MediaUrlRepository,
) : ViewModel() {

    /**
     * Until load runs, every merge treats the picker as not friends-only.
     */
    private var friendsOnly = false
    private val _options = MutableStateFlow(listOf(SHARE_AS_LINK))
    val options: StateFlow<List<TargetOption>> = _options
    val loading = MutableStateFlow(true)
    val error = MutableStateFlow<String?>(null)
    /** Picked option keys, in pick order. */
    val selected = MutableStateFlow<List<String>>(emptyList())
    /** Multi-select cap. */
    val max: Int = Limits.DEFAULT.sendTargetsMax

    /** Loads the user's chains and friends, showing cached ones first.
     *  friendsOnly skips fetching chains from the backend. */
    fun load(friendsOnly: Boolean) {
        this.friendsOnly = friendsOnly
        viewModelScope.launch {
            loading.value = true
            val cachedChains = cache.get("my_chains", MyChains.serializer())?.chains ?: emptyList()
            val cachedFriends = cache.get("friends", Friends.serializer())?.friends ?: emptyList()
            // Cached lists are published as soon as either one is non-empty, so the picker is
            // usable before the network answers.
            if (cachedChains.isNotEmpty() || cachedFriends.isNotEmpty()) {
                publish(cachedChains, cachedFriends)
            }
            try {
                // In friends-only mode no chain request is made, and the merge gets an empty chain
                // list.
                val chains = if (friendsOnly) emptyList()
                else backend.myChains(limit = 50).chains
                val friends = backend.friends().also { cache.put("friends", Friends.serializer(), it) }
                publish(chains, friends.friends)
                error.value = null
            } catch (e: Exception) {
                // Rethrown so that cancelling viewModelScope still ends the coroutine and is not
                // shown as an error.
                if (e is CancellationException) throw e
                // A failed refresh stays silent when cached options were already shown.
                if (cachedChains.isEmpty() && cachedFriends.isEmpty()) error.value = e.userMessage()
            } finally {
                loading.value = false
            }
        }
    }

    private fun publish(chains: List<ChainView>, friends: List<Profile>) {
        // Each call replaces the whole option list, so fresh backend results overwrite the cached
        // ones.
        _options.value = TargetMerge.merge(chains, friends, backend.userId, friendsOnly) { urls.avatarUrl(it) }
    }

    /** Toggles [key] in the selection: deselect when present, select when there
     *  is room. */
    fun toggle(key: String) {
        val cur = selected.value
        selected.value = when {
            key in cur -> cur - key
            // When the selection is full, new keys are ignored. With max 3 and [a, b, c], toggling
            // d leaves the list unchanged, while toggling b gives [a, c].
            cur.size >= max -> cur
            else -> cur + key
        }
    }

    companion object {
        val SHARE_AS_LINK = TargetOption(
            key = "share-as-link", label = "Share as link",
            spec = PostTargetSpec(shareAsLink = true),
            subtitle = "Anyone with the link can watch, even without the app",
        )
    }
}
