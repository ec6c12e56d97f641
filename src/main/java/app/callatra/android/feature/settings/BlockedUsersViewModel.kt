/*
 * Loads blocked profiles from the backend when created and unblocks them one at a time. The list,
 * the last load error and the ids with an unblock in flight are held in state flows. Unblock
 * results, success or failure, go out as one-shot messages instead of through the error flow.
 */
package app.callatra.android.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.repo.MediaUrlRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

@HiltViewModel
class BlockedUsersViewModel @Inject constructor(
    private val backend: Backend,
    private val urls: MediaUrlRepository,
) : ViewModel() {

    /**
     * Null means no load has succeeded yet; a failed load keeps whatever list was already there.
     */
    val users = MutableStateFlow<List<Profile>?>(null)
    val error = MutableStateFlow<String?>(null)
    val busyIds: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    /** One-shot user messages. */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    init {
        load()
    }

    fun avatar(path: String?): String? = urls.avatarUrl(path)

    fun load(): Job = viewModelScope.launch {
        try {
            users.value = backend.blockedUsers()
            error.value = null
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops when viewModelScope is
            // cleared.
            if (e is CancellationException) throw e
            error.value = e.userMessage()
        }
    }

    /** Unblock a user — the backend call must succeed before the row leaves the list. */
    fun unblock(p: Profile) {
        // Marked busy before launching and cleared in finally, so the id leaves the set whatever
        // the outcome.
        busyIds.value = busyIds.value + p.id
        viewModelScope.launch {
            try {
                backend.unblock(p.id)
                users.value = users.value?.filterNot { it.id == p.id }
                // With no collector subscribed, the message is dropped; emit suspends only if a
                // collector is slow and all four buffer slots are full.
                _messages.emit("Unblocked @${p.username}.")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.emit(e.userMessage())
            } finally {
                busyIds.value = busyIds.value - p.id
            }
        }
    }
}
