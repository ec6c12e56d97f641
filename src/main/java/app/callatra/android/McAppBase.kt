package app.callatra.android

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import app.callatra.android.core.push.InboxSync
import app.callatra.android.core.send.OutboxMaintenance
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The application's base under [Hilt_McApp]: WorkManager is configured on demand with Hilt's worker
 * factory (the manifest removes WorkManager's default initializer, which would build it without).
 */
abstract class McAppBase : Application(), Configuration.Provider {
    /** What the application itself takes from the singleton graph; it has no injected fields. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppEntryPoint {
        fun workerFactory(): HiltWorkerFactory
        fun inboxSync(): InboxSync
        fun outboxMaintenance(): OutboxMaintenance
    }

    /** Valid once [Hilt_McApp] has built the component, i.e. from onCreate on. */
    protected val entryPoint: AppEntryPoint
        get() = EntryPoints.get(this, AppEntryPoint::class.java)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(entryPoint.workerFactory()).build()
}
