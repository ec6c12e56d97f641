package app.callatra.android.core.config

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object PollingConfigModule {
    /** Unscoped: a fresh value per use is cheap and identical. */
    @Provides
    fun pollingConfig(): PollingConfig = PollingConfig(
        periodicIntervalMs = 15 * 60_000L,
        // A minute after leaving the app, one poll catches what arrived meanwhile.
        onStopDelayMs = 60_000L,
    )
}
