/*
 * Runs account deletion through AccountManager and exposes busy, error and password-prompt state
 * as flows for the screen. delete() makes the attempt and sorts any failure into either a password
 * prompt or a message. reauthAndDelete() reauthenticates with Backend and then calls delete()
 * again, so both paths share the same busy flag.
 */
package app.callatra.android.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.toAppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.repo.AccountManager
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject

/** Delete-account flow. A `reauth_required` domain error — or SessionExpired —
 *  triggers the password prompt; reauthenticate() then retries the deletion. */
@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    private val backend: Backend,
    private val account: AccountManager,
) : ViewModel() {
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val needsPassword = MutableStateFlow(false)
    val passwordError = MutableStateFlow<String?>(null)

    val email: String? get() = backend.email

    /** Tap path: attempt deletion; a reauth requirement flips [needsPassword]. */
    fun delete() {
        // Repeated taps are ignored while a call is running, so only one deletion is in flight
        // from this path.
        if (busy.value) return
        busy.value = true
        error.value = null
        viewModelScope.launch {
            try {
                account.deleteAccount()
            } catch (t: Exception) {
                // Cancellation is rethrown so the coroutine still stops when viewModelScope is
                // cleared, instead of being shown as an error.
                if (t is CancellationException) throw t
                // The error carried by an AppException is used as is; any other exception is
                // converted with toAppError().
                val ae = (t as? AppException)?.error ?: t.toAppError()
                val reauth = (ae is AppError.Domain && ae.code == "reauth_required") ||
                    ae == AppError.SessionExpired
                if (reauth) needsPassword.value = true
                else error.value =
                    if (ae is AppError.Domain && ae.code == "not_available")
                        "Account deletion isn't available right now. Try again later."
                    else ae.userMessage()
            } finally {
                // Runs on success, on failure and on cancellation, so the spinner never stays
                // stuck.
                busy.value = false
            }
        }
    }

    /** Password prompt path: reauthenticate, then retry the deletion once. */
    fun reauthAndDelete(password: String) {
        // An empty password is rejected locally with no network call, and busy is left unchanged.
        if (password.isEmpty()) { passwordError.value = "Enter your password."; return }
        busy.value = true
        viewModelScope.launch {
            try {
                backend.reauthenticate(password)
                needsPassword.value = false
                passwordError.value = null
                // This reset is required because delete() returns at once when busy is true.
                // Without it the retry would silently never run.
                busy.value = false // delete() re-arms busy
                delete()
            } catch (t: Exception) {
                if (t is CancellationException) throw t
                passwordError.value = t.userMessage()
                busy.value = false
            }
        }
    }
}
