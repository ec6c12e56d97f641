/*
 * Backs a chain's info screen. It loads the chain and, for members only, its sorted member list
 * into state flows, and runs each setting and membership change through one busy-guarded runner.
 * That runner clears the cached chain list after success and emits a one-shot confirmation or
 * error message. Leaving or deleting also clears the chain's shortcuts and notifications, then
 * signals the screen through a separate one-shot flow.
 */
package app.callatra.android.feature.chain

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Member
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.nav.ChainInfoRoute
import app.callatra.android.core.push.Notifier
import app.callatra.android.core.send.ConversationShortcuts
import java.util.concurrent.CancellationException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Chain info: who's in, the settings, and the reset-link/add-members escape hatches.
 */
@HiltViewModel
class ChainInfoViewModel @Inject constructor(
    private val backend: Backend,
    private val cache: CacheStore,
    private val urls: MediaUrlRepository,
    private val shortcuts: ConversationShortcuts,
    private val notifier: Notifier,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * Supplies both the chain id and the slug; settings actions use the id, while join and the
     * signed-out lookup use the slug.
     */
    private val route: ChainInfoRoute = savedState.toRoute()

    val view = MutableStateFlow<ChainView?>(null)
    val members = MutableStateFlow<List<Member>>(emptyList())
    val error = MutableStateFlow<String?>(null)
    val busy = MutableStateFlow(false)

    /** One-shot confirmations and errors. */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    /**
     * With no replay, messages emitted while nothing collects are not kept for later collectors.
     */
    val messages: SharedFlow<String> = _messages

    /** Fired after leaving or deleting. */
    private val _gone = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val gone: SharedFlow<Unit> = _gone

    val myId: String?
        get() = backend.userId

    init {
        load()
    }

    fun load() = viewModelScope.launch {
        try {
            val loaded =
                myId?.let { backend.chainById(route.chainId) } ?: backend.chain(route.slug)
            view.value = loaded
            if (loaded == null) {
                error.value = "This chain is gone, or it's private."
                return@launch
            }
            // Non-members get no member list, so members keeps its previous value, which is empty
            // on first load.
            if (!loaded.viewer.isMember) return@launch
            members.value = backend.members(loaded.chain.id).sortedWith(memberOrder)
        } catch (e: Exception) {
            // Rethrown so cancellation of the scope is not shown as an error.
            if (e is CancellationException) throw e
            error.value = e.userMessage()
        }
    }

    fun avatar(path: String?): String? = urls.avatarUrl(path)
    fun link(): String? = view.value?.chain?.slug?.let { backend.shareUrl(it) }

    fun join() = act("You're in. Reply anytime.") {
        view.value = backend.joinChain(route.slug)
        // load() starts its own coroutine, so busy clears before this reload finishes, and reload
        // failures land in error, not messages.
        load()
    }

    private fun act(success: String? = null, block: suspend () -> Unit) {
        // A second action started while one runs is dropped, not queued.
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            try {
                block()
                // Runs only after block succeeds, so a failed action leaves the cached chain list
                // alone.
                cache.delete("my_chains")
                success?.let { _messages.emit(it) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Action failures go to messages, unlike load failures, which set error.
                _messages.emit(e.userMessage())
            } finally {
                busy.value = false
            }
        }
    }
    /** Mute or unmute this chain's notifications. */
    fun setMuted(m: Boolean) = act(
        if (m) "Muted. You won't get notifications from this chain." else "Notifications on.",
    ) {
        backend.setMuted(route.chainId, m)
        // Patches the local copy instead of refetching; if no view is loaded, it stays null.
        view.value = view.value?.let { it.copy(viewer = it.viewer.copy(muted = m)) }
    }

    fun rename(title: String) = act("Renamed.") {
        view.value = backend.updateChain(route.chainId, title = title.trim())
    }

    fun setVisibility(v: String) = act(
        if (v == "link") "Anyone with the link can watch now." else "Only members can see it now.",
    ) {
        view.value = backend.updateChain(route.chainId, visibility = v)
    }

    fun setReplyPolicy(p: String) = act(
        if (p == "anyone") "Anyone with the link can reply." else "Only members can reply.",
    ) {
        view.value = backend.updateChain(route.chainId, replyPolicy = p)
    }

    fun resetLink() = act("New link made. The old one no longer works.") {
        view.value = backend.rotateSlug(route.chainId)
    }

    /**
     * For example, three ids give "Added 3 people.", and an empty list gives "Added 0 people."
     */
    fun addMembers(ids: List<String>) = act(if (ids.size == 1) "Added." else "Added ${ids.size} people.") {
        view.value = backend.addMembers(route.chainId, ids)
        members.value = backend.members(route.chainId).sortedWith(memberOrder)
    }

    fun removeMember(m: Member, ban: Boolean) = act("Removed @${m.profile.username}.") {
        backend.removeMember(route.chainId, m.profile.id, ban)
        // Drops the member locally by profile id rather than fetching the list again.
        members.value = members.value.filter { it.profile.id != m.profile.id }
    }

    /**
     * Has no success message, and gone fires only if every earlier step succeeded.
     */
    fun leave() = act {
        backend.leaveChain(route.chainId)
        shortcuts.remove(listOf(route.chainId))
        notifier.cancelChain(route.chainId)
        _gone.emit(Unit)
    }

    /** Deletes the chain, pokes media cleanup, and clears its local traces. */
    fun delete() = act {
        backend.deleteChain(route.chainId)
        backend.poke("media-gc")
        shortcuts.remove(listOf(route.chainId))
        notifier.cancelChain(route.chainId)
        // Deletion also clears this chain's cached page; leave() does not.
        cache.delete(CacheStore.chainPage(route.slug))
        _gone.emit(Unit)
    }

    private companion object {
        /**
         * Because false sorts before true, owners come first and then everyone is ordered by
         * username. For example, owner "zed" precedes member "amy".
         */
        val memberOrder = compareBy<Member>({ it.role != "owner" }, { it.profile.username })
    }
}
