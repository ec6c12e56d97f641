/*
 * Carries a capture's size, duration, audio and black-frame findings, trim points, crop hint, stop
 * reason and warnings as a kotlinx.serialization data class.
 */
package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

/**
 * Only version has a default, so decoding input that omits it yields 1.
 */
@Serializable
data class CaptureMeta(
    val version: Int = 1,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val hasAudioTrack: Boolean,
    val audioSilent: Boolean,
    val blackFrameRatio: Float,
    val suggestedTrimStartMs: Long,
    val suggestedTrimEndMs: Long,
    val hardTrimEndMs: Long,
    val cropHint: NormRect,
    val stopReason: String,
    val warnings: List<String>,
    val sharedViaPackage: String?,
    val displayUrl: String?,
)
