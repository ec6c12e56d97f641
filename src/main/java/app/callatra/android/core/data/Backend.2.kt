package app.callatra.android.core.data

import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.ErrorMapper
import app.callatra.android.core.data.supabase.SupabaseFactory
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Client handle. Two roles: (1) provide the configured SupabaseClient + app JSON to the
 * repositories, and (2) run every backend call through [call], which rethrows a mapped
 * [AppException] and emits the app-wide signal (ban / terms / session-expiry).
 */
@Singleton
class Backend @Inject constructor(
    factory: SupabaseFactory,
    private val json: Json,
    val config: McConfig,
    private val events: AppEvents,
) {
    /**
     * Read once at construction; if it is null, every getter below falls back instead of throwing.
     */
    private val client0: SupabaseClient? = factory.client

    /** The configured client; throws [AppError.NotConfigured] if no backend is wired. */
    val client: SupabaseClient get() = client0 ?: throw AppException(AppError.NotConfigured)

    /**
     * Lets callers check for a backend without triggering NotConfigured.
     */
    val configured: Boolean get() = client0 != null

    /** Live session status; emits NotAuthenticated when unconfigured. */
    val sessionStatus: Flow<SessionStatus>
        get() = client0?.auth?.sessionStatus
            ?: flowOf(SessionStatus.NotAuthenticated(isSignOut = false))

    /**
     * Null both when unconfigured and when signed out.
     */
    val userId: String? get() = client0?.auth?.currentUserOrNull()?.id
    val email: String? get() = client0?.auth?.currentUserOrNull()?.email

    /**
     * Run a backend call: rethrow a mapped [AppException] and emit the app-wide signal for
     * the cross-cutting errors (auth ban, terms re-accept, session expiry). Cancellation other
     * than a timeout is rethrown unchanged. The successful result is returned untouched.
     */
    suspend fun <T> call(block: suspend () -> T): T = try {
        // A missing backend also lands here, because the `client` getter throws inside the block.
        block()
    } catch (thrown: Throwable) {
        // A timeout is a subclass of CancellationException, so it is tested for explicitly:
        // timeouts are mapped like failures, while real coroutine cancellation must propagate
        // unchanged.
        if (thrown is CancellationException && thrown !is TimeoutCancellationException) throw thrown
        val error = ErrorMapper.map(thrown)
        when {
            // Only these three errors raise an app-wide event, and it fires before the rethrow, so
            // listeners hear it even if the caller swallows the exception.
            error is AppError.Domain && error.code == "banned" ->
                events.emit(AppEvents.Event.Banned)
            error is AppError.Domain && error.code == "terms_required" ->
                events.emit(AppEvents.Event.TermsRequired)
            error == AppError.SessionExpired ->
                events.emit(AppEvents.Event.SessionExpired)
        }
        // The original throwable is kept as the cause for diagnostics.
        throw AppException(error, thrown)
    }

    // ── Password auth ────────────────────────────────────────────────────
    suspend fun signIn(email: String, password: String) = call {
        client.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signUp(email: String, password: String) = call {
        val auth = client.auth
        auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // Sign-up can leave no session; try a sign-in to resolve one. Best-effort: any
        // failure here is ignored.
        if (client.auth.currentSessionOrNull() == null) {
            try {
                auth.signInWith(Email) { this.email = email; this.password = password }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * False rather than throwing when unconfigured.
     */
    val hasSession: Boolean get() = client0?.auth?.currentSessionOrNull() != null

    /**
     * LOCAL scope ends only this device's session; sessions elsewhere stay valid.
     */
    suspend fun signOut() = call { client.auth.signOut(SignOutScope.LOCAL) }

    suspend fun resetPasswordForEmail(email: String, redirectUrl: String) = call {
        client.auth.resetPasswordForEmail(email, redirectUrl = redirectUrl)
    }
    suspend fun exchangeCode(code: String) = call { client.auth.exchangeCodeForSession(code) }
    suspend fun updatePassword(password: String) = call { client.auth.updateUser { this.password = password } }

}
