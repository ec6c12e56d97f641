package app.callatra.android.capture

import java.io.File

/** A finished recording: the draft's input.mp4 and what the analysis found in it. */
data class CaptureResult(
  val draftId: String,
  val file: File,
  val durationMs: Long,
  val stopReason: StopReason,
  /** Duration left after the stop reason's end margin; see [StopReason.hardTrimEndMs]. */
  val hardTrimEndMs: Long,
  val width: Int,
  val height: Int,
  val hasAudioTrack: Boolean,
  val audioSilent: Boolean,
  /** Loudest 16-bit PCM sample seen (0..32768). */
  val audioPeak: Int,
  /** Share of sampled frames that were black (0..1). */
  val blackFrameRatio: Float,
  val warnings: List<String>,
)
