package app.callatra.android

import dagger.hilt.android.HiltAndroidApp

/**
 * The Hilt application. Hilt's Gradle plugin is not used, so it extends the generated-form
 * [Hilt_McApp] by hand, which builds the singleton component before [onCreate] runs here.
 */
@HiltAndroidApp(McAppBase::class)
class McApp : Hilt_McApp() {
    override fun onCreate() {
        super.onCreate()
        // Follows the process into and out of the foreground: inbox polling and realtime sync.
        entryPoint.inboxSync().install()
        // Re-enqueues sends a previous process left unfinished.
        entryPoint.outboxMaintenance().onProcessStart()
    }
}
