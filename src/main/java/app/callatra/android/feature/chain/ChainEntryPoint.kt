/*
 * Gives code that cannot use constructor injection access to three singleton-component bindings
 * through a Hilt entry point.
 */
package app.callatra.android.feature.chain

import app.callatra.android.core.media.MediaCache
import app.callatra.android.core.ui.player.RemoteMediaResolver
import app.callatra.android.targets.TargetLauncher
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Retrieved from the singleton component; each accessor returns whatever that component binds for
 * the type.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ChainEntryPoint {
    fun mediaCache(): MediaCache
    fun remoteResolver(): RemoteMediaResolver
    fun targetLauncher(): TargetLauncher
}
