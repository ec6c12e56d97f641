/*
 * Validates a new password and its confirmation on the device, then sends it to the backend in
 * viewModelScope. The four state flows are the UI's whole view of the request: per-field messages,
 * an in-flight flag and a completion flag.
 */
package app.callatra.android.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.userMessage

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Strength is validated on device. Errors land in `error`; on success `done`
 * flips true.
 */
@HiltViewModel
class ResetPasswordViewModel @Inject constructor(
    private val backend: Backend,
) : ViewModel() {

    val busy: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val error: MutableStateFlow<String?> = MutableStateFlow(null)
    val confirmError: MutableStateFlow<String?> = MutableStateFlow(null)
    val done: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Validate + submit.
     */
    fun save(password: String, confirm: String) {
        // Both checks run before the early return, so both fields show their messages at once.
        val e = AuthValidation.password(password)
        val matchError = if (confirm != password) "The two passwords don't match." else null
        error.value = e
        confirmError.value = matchError
        if (e != null || matchError != null) return
        // The busy check comes after validation: a tap while a request is in flight still
        // refreshes the messages but sends no second request.
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            try {
                backend.updatePassword(password)
                // Nothing here resets done, so it stays true once set.
                done.value = true
            } catch (err: Exception) {
                // Cancellation is rethrown so that clearing the ViewModel stops the coroutine
                // instead of showing an error.
                if (err is CancellationException) throw err
                error.value = err.userMessage()
            } finally {
                // Runs on success, failure and cancellation, so busy never stays stuck at true.
                busy.value = false
            }
        }
    }
}
