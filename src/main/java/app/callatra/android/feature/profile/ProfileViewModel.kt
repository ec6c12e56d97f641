/*
 * Backs a profile screen for the user named in the navigation route. It loads that profile at
 * creation and exposes it, a not-found flag and a load error as state flows. Friend, block and
 * messaging actions go through one busy guard, may replace the shown profile with the one the
 * backend returns, and report through a one-off message flow. Opening a direct chain emits the
 * chain's slug on its own flow for the screen to follow.
 */
package app.callatra.android.feature.profile

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.nav.ProfileRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val backend: Backend,
    private val urls: MediaUrlRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    val username: String = savedState.toRoute<ProfileRoute>().username

    val profile = MutableStateFlow<ProfileView?>(null)
    val notFound = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val busy = MutableStateFlow(false)

    /**
     * With no replay, messages emitted while nothing collects are dropped; the buffer keeps emit
     * from suspending on slow collectors.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    /** Slug of a chain to open. */
    private val _open = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val open: SharedFlow<String> = _open

    init {
        load()
    }

    val signedIn: Boolean
        get() = backend.userId != null

    fun load(): Job =
        viewModelScope.launch {
            try {
                val p = backend.profile(username)
                profile.value = p
                // A null result means no such user, and a successful load clears any earlier
                // error.
                notFound.value = p == null
                error.value = null
            } catch (e: Exception) {
                // Cancellation is rethrown so a cleared scope is not reported as a load error.
                if (e is CancellationException) throw e
                error.value = e.userMessage()
            }
        }

    fun avatar(path: String?) = urls.avatarUrl(path)

    fun link(): String = backend.profileUrl(username)

    /** Runs an action unless one is in flight, applies the returned profile and reports the outcome. */
    private fun act(success: String?, action: suspend () -> ProfileView?) {
        // The flag is checked and set before launching, so a second tap while an action runs is
        // ignored, not queued.
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            try {
                val view = action()
                // A null result keeps the current profile, as sendMeme does.
                if (view != null) profile.value = view
                if (success != null) _messages.emit(success)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.emit(e.userMessage())
            } finally {
                // Reset in finally so a failure or cancellation cannot leave every action locked.
                busy.value = false
            }
        }
    }

    /**
     * Null until a profile has loaded, so actions called earlier do nothing and return null.
     */
    private val id: String? get() = profile.value?.profile?.id

    fun add() = id?.let { act("Request sent.") { backend.sendFriendRequest(it) } }

    fun accept() = id?.let { act("You're friends now.") { backend.respondFriendRequest(it, accept = true) } }

    fun decline() = id?.let { act(null) { backend.respondFriendRequest(it, accept = false) } }

    fun unfriend() = id?.let { act("Removed from friends.") { backend.removeFriend(it) } }

    fun block() = id?.let { act("Blocked. You won't see their memes.") { backend.block(it) } }

    fun unblock() = id?.let { act("Unblocked.") { backend.unblock(it) } }

    /** Opens the direct chain with this user. */
    fun sendMeme() = id?.let { uid ->
        act(null) {
            // No success text is given, so only a failure produces a message here.
            _open.emit(backend.directChain(uid).chain.slug)
            null
        }
    }
}
