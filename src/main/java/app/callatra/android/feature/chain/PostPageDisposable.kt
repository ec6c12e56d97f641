package app.callatra.android.feature.chain

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Removes [listener] from [player] when the page leaves composition. */
class PostPageDisposable(
    private val player: ExoPlayer,
    private val listener: LoopListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Otherwise the listener would keep firing onLooped after the page is gone.
        player.removeListener(listener)
    }
}
