package app.callatra.android.feature.chain

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.callatra.android.core.media.PlayerPool

/** Stops observing the lifecycle and releases all pooled players when the screen leaves composition. */
class ChainScreenDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val pool: PlayerPool,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer goes first, so no lifecycle event reaches the pool after its players are
        // released.
        owner.lifecycle.removeObserver(observer)
        pool.releaseAll()
    }
}
