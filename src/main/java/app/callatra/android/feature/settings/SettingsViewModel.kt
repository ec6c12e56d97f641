/*
 * Holds the settings screen's state: the profile, the user's reports, a busy flag and one-off
 * error messages. On creation it shows any cached profile, then replaces it with a fresh copy from
 * the backend. Each profile fetch or push change that succeeds is written to both the cache and
 * `me`, so later loads start from the latest copy. Failures become user messages, while
 * cancellation is always rethrown.
 */
package app.callatra.android.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.MyReport
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.data.repo.AccountManager
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.push.Notifier
import app.callatra.android.core.push.PushConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val backend: Backend,
    private val cache: CacheStore,
    private val account: AccountManager,
    private val notifier: Notifier,
    val push: PushConfig,
    val prefs: Prefs,
    private val urls: MediaUrlRepository,
) : ViewModel() {

    val me = MutableStateFlow<Me?>(null)
    /**
     * Null means reports have not been loaded yet, and an empty list can also mean loading failed.
     */
    val reports = MutableStateFlow<List<MyReport>?>(null)
    /** True while a push setting change is on its way, so the switch can't be flipped twice. */
    val busy = MutableStateFlow(false)
    /**
     * Has no replay, so a message sent while nobody collects is lost, and the buffer of 4 lets
     * emit return without waiting for slow collectors.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    init {
        // Show the cached profile first, then refresh it from the backend.
        viewModelScope.launch {
            cache.get("me", Me.serializer())?.let { me.value = it }
            try {
                val fresh = backend.me()
                cache.put("me", Me.serializer(), fresh)
                me.value = fresh
            } catch (e: Exception) {
                // Rethrown so that cancellation when the ViewModel is cleared stops the coroutine.
                // Any other failure is ignored and the cached profile stays on screen.
                if (e is CancellationException) throw e
            }
        }
    }

    fun avatar(path: String?) = urls.avatarUrl(path)
    val email get() = backend.email
    val config get() = backend.config
    fun notificationsAllowed(): Boolean = notifier.canNotify()

    fun setPushEnabled(on: Boolean) {
        // Set before launching so the flag is already true when this returns, and the finally
        // block clears it on success, failure or cancellation.
        busy.value = true
        viewModelScope.launch {
            try {
                val fresh = backend.updateProfile(pushEnabled = on)
                cache.put("me", Me.serializer(), fresh)
                me.value = fresh
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.emit(e.userMessage())
            } finally {
                busy.value = false
            }
        }
    }

    fun loadReports() {
        viewModelScope.launch {
            try {
                reports.value = backend.myReports()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Replacing null with an empty list stops the screen from treating reports as
                // still loading.
                reports.value = emptyList()
                _messages.emit(e.userMessage())
            }
        }
    }

    suspend fun pendingSends(): Int = account.pendingSends()

}
