/*
 * AuthViewModel holds the sign-in, sign-up and password-reset screen state as StateFlows that the
 * UI observes. Each submit action first validates its input locally with AuthValidation and, if
 * anything fails, writes the field errors and stops. Otherwise it hands a suspend block to run,
 * which drops repeat submissions while busy, clears the old errors, launches the block in
 * viewModelScope and maps any failure onto a field or the form. Sign-up and reset write to
 * PendingAuthStore before making their backend call.
 */
package app.callatra.android.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.toAppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.nav.PendingAuthStore
import app.callatra.android.core.ui.components.UsernameStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Per-field errors, validation, SignIn/SignUp/Forgot modes. */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val backend: Backend,
    private val config: McConfig,
    private val pendingAuth: PendingAuthStore,
) : ViewModel() {

    enum class Mode { SIGN_IN, SIGN_UP, FORGOT }
    /**
     * A null field means no error there; form holds a message that is not tied to any single
     * input.
     */
    data class Errors(
        val email: String? = null,
        val password: String? = null,
        val username: String? = null,
        val form: String? = null,
    )

    val mode = MutableStateFlow(Mode.SIGN_UP)
    val errors = MutableStateFlow(Errors())
    val busy = MutableStateFlow(false)
    /**
     * The address a mail went to, or null. forgot sets it after every request; signUp sets it only
     * when no session results; setMode clears it.
     */
    val sentTo = MutableStateFlow<String?>(null)
    /** Whether mail is actually delivered; starts from the local config and is updated from the
     *  backend's app config (true only for SMTP mail mode). */
    val emailWorks = MutableStateFlow(config.isLocal)
    val usernames = UsernameChecker(viewModelScope, backend)

    init {
        // Reflect the configured mail mode from the public app-config rather than assuming.
        viewModelScope.launch {
            // Only an exact "smtp" gives true. Any other failure keeps the config.isLocal start
            // value; cancellation is rethrown so the coroutine can still stop.
            try { emailWorks.value = backend.appConfig().emailMode == "smtp" } catch (e: Exception) {
                if (e is CancellationException) throw e
            }
        }
    }

    fun setMode(m: Mode) { mode.value = m; errors.value = Errors(); sentTo.value = null }
    // Clearing a field error also clears the form-level error.
    fun clearError(field: String) {
        // Any name other than "email" or "password" clears the username error, including unknown
        // strings.
        errors.value = when (field) {
            "email" -> errors.value.copy(email = null, form = null)
            "password" -> errors.value.copy(password = null, form = null)
            else -> errors.value.copy(username = null, form = null)
        }
    }

    fun signIn(email: String, password: String) {
        // Both validators run, so the email and password errors can appear together.
        val e = Errors(email = AuthValidation.email(email), password = AuthValidation.signInPassword(password))
        if (e.email != null || e.password != null) { errors.value = e; return }
        // The email is trimmed, but the password is sent exactly as typed.
        run { backend.signIn(email.trim(), password) }
    }

    fun signUp(email: String, username: String, password: String) {
        val u = username.trim()
        // Block submission while a username problem is shown.
        val nameErr = AuthValidation.username(u)
            ?: (usernames.status.value as? UsernameStatus.Problem)?.message
        val e = Errors(
            email = AuthValidation.email(email),
            password = AuthValidation.password(password),
            username = nameErr,
        )
        if (e.email != null || e.password != null || e.username != null) { errors.value = e; return }
        run {
            // Abort if the username is not available.
            val check = backend.checkUsername(u)
            if (!check.available) {
                // A missing reason falls back to the "username_taken" code.
                errors.value = Errors(username = AppError.Domain(check.reason ?: "username_taken").userMessage())
                return@run
            }
            // Stored before signUp, so it is already in place by the time the backend call
            // returns.
            pendingAuth.pendingUsername = u
            backend.signUp(email.trim(), password)
            if (!backend.hasSession) sentTo.value = email.trim()
        }
    }

    fun forgot(email: String) {
        // Because let is inline, this return leaves forgot itself.
        AuthValidation.email(email)?.let { errors.value = Errors(email = it); return }
        run {
            pendingAuth.begin(PendingAuthStore.Kind.RECOVERY)
            backend.resetPasswordForEmail(email.trim(), redirectUrl()); sentTo.value = email.trim()
        }
    }

    /**
     * Local builds use the custom scheme; other builds use an https link on the configured host.
     */
    private fun redirectUrl(): String =
        if (config.isLocal) "callatra://auth/callback"
        else "https://${config.appLinkHost}/auth/callback/app"

    private fun run(block: suspend () -> Unit) {
        // A call made while busy is dropped without touching the errors.
        if (busy.value) return
        // busy is set before launching, so a second tap in the same frame already sees it.
        busy.value = true; errors.value = Errors()
        viewModelScope.launch {
            try { block() } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                // An AppException already carries its error; any other exception is converted.
                val err = (ex as? AppException)?.error ?: ex.toAppError()
                // Map known domain error codes to their field; everything else is a form error.
                errors.value = when {
                    err is AppError.Domain && err.code == "invalid_credentials" -> Errors(password = err.userMessage())
                    err is AppError.Domain && err.code in setOf("email_taken", "email_invalid") -> Errors(email = err.userMessage())
                    err is AppError.Domain && err.code == "weak_password" -> Errors(password = err.userMessage())
                    err is AppError.Domain && err.code.startsWith("username_") -> Errors(username = err.userMessage())
                    else -> Errors(form = err.userMessage())
                }
            } finally { busy.value = false }
        }
    }
}
