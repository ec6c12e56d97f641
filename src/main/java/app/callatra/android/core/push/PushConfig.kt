package app.callatra.android.core.push

import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.local.Prefs
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Both values are read on every access, so prefs changes show up without recreating this
 * singleton.
 */
@Singleton
class PushConfig @Inject constructor(
    private val config: McConfig,
    private val prefs: Prefs,
) {
    /** All four Firebase settings are non-blank. */
    val fcmConfigured: Boolean
        get() = listOf(
            config.firebaseProjectId, config.firebaseAppId, config.firebaseApiKey,
            config.firebaseSenderId,
        ).all { it.isNotBlank() }

    /** Whether this device's push registration is recorded in prefs. */
    val registered: Boolean get() = prefs.pushDeviceRegistered
}
