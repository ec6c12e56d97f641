package app.callatra.android.core.ui.theme

import android.animation.ValueAnimator

import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.spring

/**
 * Lower dampingRatio means more overshoot, so bouncy overshoots most and gentle, at 1, does not
 * overshoot.
 */
object McMotion {
    /** Slam-from rotation for shutters/stamps, in degrees. */
    const val SLAP_FROM_ROTATION = -8f

    /** Slam-from scale for stamps (1.2→1). */
    const val SLAP_FROM_SCALE = 1.2f

    /** The 320ms slap-in keyframes, overshooting to 1.18 at 120ms. */
    val pop: KeyframesSpec<Float> =
        keyframes {
            // The scale overshoots to 1.18, dips to 0.96, then lands on 1 exactly at
            // durationMillis. Keep the last keyframe time equal to the duration so the value ends
            // at rest.
            durationMillis = 320
            1.18f at 120
            0.96f at 220
            1f at 320
        }

    /** Bouncy spring: stiffness 600 / damping 0.55. */
    fun <T> bouncy(): SpringSpec<T> = spring(dampingRatio = 0.55f, stiffness = 600f)

    /** Snappy spring: stiffness 1400 / damping 0.85. */
    fun <T> snappy(): SpringSpec<T> = spring(dampingRatio = 0.85f, stiffness = 1_400f)

    /** Gentle spring: stiffness 300 / damping 1. */
    fun <T> gentle(): SpringSpec<T> = spring(dampingRatio = 1f, stiffness = 300f)

    /**
     * Whether decorative motion may run: false when the user has disabled system
     * animations (Android's equivalent of prefers-reduced-motion).
     */
    fun decorativeEnabled(): Boolean = ValueAnimator.areAnimatorsEnabled()
}
