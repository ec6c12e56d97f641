package app.callatra.android.feature.chain

import androidx.media3.common.Player

/**
 * Listens for the looping video on one pager page wrapping back to its start
 * and reports it through [onLooped].
 */
class LoopListener internal constructor(private val onLooped: () -> Unit) : Player.Listener {
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // Only automatic transitions count; seeks and other jumps are not reported as loops.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) onLooped()
    }
}
