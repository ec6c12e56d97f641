/*
 * Turns each username edit into an availability status exposed as a read-only StateFlow. Blank
 * input, the member's own name and invalid syntax set the status right away with no request. Any
 * other input shows Checking, then a lookup runs in the caller's scope after a 400 ms pause. Each
 * call cancels the previous pending lookup.
 */
package app.callatra.android.feature.auth

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.ui.components.UsernameStatus

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Debounces username availability checks by 0.4 s; skips blank input, syntactic
 * problems (no request fired) and the member's own username, and fails open on errors.
 */
class UsernameChecker(
    private val scope: CoroutineScope,
    private val backend: Backend,
    private val current: () -> String? = { null },
) {
    private val _status = MutableStateFlow<UsernameStatus>(UsernameStatus.Idle)
    val status: StateFlow<UsernameStatus> = _status
    private var job: Job? = null

    fun onChange(v: String) {
        // Typing "ab" then "abc" within 400 ms cancels the first job during its delay, so only
        // "abc" is sent. An older, slower reply can't overwrite the newer status.
        job?.cancel()
        // current() is read on every call, so it reflects the latest own username.
        if (v.isBlank() || v == current()) { _status.value = UsernameStatus.Idle; return }
        val problem = AuthValidation.username(v)
        if (problem != null) { _status.value = UsernameStatus.Problem(problem); return }
        _status.value = UsernameStatus.Checking
        job = scope.launch {
            delay(400)
            _status.value = try {
                // A taken name with no reason falls back to the "username_taken" code for its
                // message.
                val r = backend.checkUsername(v)
                if (r.available) UsernameStatus.Available
                else UsernameStatus.Problem(AppError.Domain(r.reason ?: "username_taken").userMessage())
            } catch (e: Exception) {
                // This lets a job cancelled by a newer edit exit without writing Idle over the
                // newer status.
                if (e is CancellationException) throw e
                // Errors give Idle rather than Problem, so an unreachable backend does not block
                // the name.
                UsernameStatus.Idle // fail open
            }
        }
    }
}
