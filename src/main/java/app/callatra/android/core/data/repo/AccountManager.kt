package app.callatra.android.core.data.repo

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.local.OutboxDao
import app.callatra.android.core.data.realtime.RealtimeHub
import app.callatra.android.core.push.FirebaseBootstrap
import app.callatra.android.core.push.PushTokenRegistrar
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Orchestrates sign-out and account deletion: the cloud call, the local wipe, and realtime/push
 * teardown. `unregister()` runs before `backend.signOut()`. Push token invalidation is handled by
 * [FirebaseBootstrap.deleteToken].
 */
@Singleton
class AccountManager @Inject constructor(
    private val backend: Backend,
    private val wipe: LocalWipe,
    private val realtime: RealtimeHub,
    private val registrar: PushTokenRegistrar,
    private val firebase: FirebaseBootstrap,
    private val outbox: OutboxDao,
    private val events: AppEvents,
) {
    /**
     * A failed outbox query reports 0, the same as an empty outbox.
     */
    suspend fun pendingSends(): Int = runCatching { outbox.activeCount() }.getOrDefault(0)

    suspend fun signOut() {
        // Unregister runs first, then the session is cleared; the wipe runs even if
        // backend.signOut() throws an exception. CancellationException is rethrown.
        registrar.unregister()
        try {
            backend.signOut()
        } catch (e: Exception) {
            // Catching Exception would also swallow coroutine cancellation, so it is rethrown to
            // keep signOut cancellable.
            if (e is CancellationException) throw e
        }
        wipe.run()
        realtime.disconnect()
        firebase.deleteToken()
    }

    /**
     * A failure of the cloud delete propagates; all local state is wiped only once it succeeds.
     * The delete call itself is deliberately not wrapped in a runCatching.
     */
    suspend fun deleteAccount() {
        backend.deleteAccount()
        registrar.unregister()
        // The account is already gone, so a failed sign-out is ignored and the local teardown
        // still runs.
        runCatching { backend.signOut() }
        wipe.run()
        realtime.disconnect()
        firebase.deleteToken()
        // Emitted only after every teardown step has returned. If the cloud delete throws, no
        // event is sent.
        events.emit(AppEvents.Event.AccountDeleted)
    }
}
