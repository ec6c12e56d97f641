package app.callatra.android.core.push

import android.content.Context
import android.util.Log
import app.callatra.android.core.config.McConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Initializes Firebase from [McConfig] when FCM is configured, then fetches the FCM token and
 * hands it to [PushTokenRegistrar.register]. Runs at most once per process.
 */
@Singleton
class FirebaseBootstrap @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val config: McConfig,
    private val push: PushConfig,
    private val registrar: PushTokenRegistrar
) {
    /**
     * Set only after Firebase initializes, so a call whose init threw leaves this false and a
     * later call can retry.
     */
    @Volatile private var started = false

    fun startIfConfigured() {
        if (!push.fcmConfigured || started) return
        try {
            // Skips initializing a second default app when one already exists in this process.
            if (FirebaseApp.getApps(ctx).isEmpty()) {
                FirebaseApp.initializeApp(
                    ctx,
                    FirebaseOptions.Builder()
                        .setProjectId(config.firebaseProjectId)
                        .setApplicationId(config.firebaseAppId)
                        .setApiKey(config.firebaseApiKey)
                        .setGcmSenderId(config.firebaseSenderId)
                        .build()
                )
            }
            started = true
            val messaging = FirebaseMessaging.getInstance()
            // Token fetch and registration happen only on success; a failed task is never
            // registered.
            messaging.setAutoInitEnabled(true)
            // Fetch the current token and register it.
            messaging.token.addOnSuccessListener { token -> registrar.register(token) }
        } catch (e: Exception) {
            // Non-fatal.
            Log.w("FirebaseBootstrap", "FCM not started: ${e.message}")
        }
    }

    /**
     * Deletes this device's FCM token. No-op when Firebase was not started in this process.
     * Gives up silently after 3 seconds.
     */
    suspend fun deleteToken() {
        // Also keeps FirebaseMessaging.getInstance() from running before any app is initialized
        // here.
        if (!started) return
        withTimeoutOrNull(3_000L) {
            // Resumes on success or failure alike; isActive stops a second resume after the
            // 3-second timeout has cancelled the wait.
            suspendCancellableCoroutine<Unit> { cont ->
                FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener { if (cont.isActive) cont.resume(Unit) }
            }
        }
    }
}
