package app.callatra.android.core.push

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.local.Prefs
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Registers the push token with the backend. Failures are retried with
 *  exponential backoff while the caller is signed in. Unregisters on
 *  sign-out. All work runs on the IO dispatcher. */
@Singleton
class PushTokenRegistrar @Inject constructor(
    private val backend: Backend,
    private val prefs: Prefs,
) {
    /**
     * SupervisorJob stops one failed launch from cancelling the shared scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Up to five attempts, stopping early once signed out. The wait after a
     *  failed attempt starts at 10s and doubles each time. */
    fun register(token: String) {
        scope.launch {
            // Waits after failures run 10s, 20s, 40s, 80s, then 160s.
            for (attempt in 0 until 5) {
                // Checked before each attempt, so a sign-out during backoff ends the retries.
                if (backend.userId == null) return@launch
                try {
                    backend.registerPushDevice(token, prefs.getInstallationId(), "0.1.0")
                    // Lets unregister() skip the call when this install never registered.
                    prefs.pushDeviceRegistered = true
                    return@launch
                } catch (e: Exception) {
                    // CancellationException is itself an Exception, so this catch would otherwise
                    // swallow it.
                    if (e is CancellationException) throw e // never swallow cancellation
                    // network/auth hiccup → retry with exponential backoff
                    delay(10_000L shl attempt)
                }
            }
        }
    }

    /** Called before the session is cleared. Must not hang sign-out. */
    suspend fun unregister() {
        if (!prefs.pushDeviceRegistered) return
        // A timeout yields null and falls through, capping the wait at 3s.
        withTimeoutOrNull(3_000) {
            try {
                backend.unregisterPushDevice(prefs.getInstallationId())
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // best effort — sign-out proceeds regardless
            }
        }
        // Cleared even after a failed or timed-out call.
        prefs.pushDeviceRegistered = false
    }
}
