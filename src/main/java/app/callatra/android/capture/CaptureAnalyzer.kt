package app.callatra.android.capture

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File

/**
 * Looks at a finished recording: its duration and how much of it is black. Protected content
 * (DRM video, secure windows) records as black frames, which is what the black ratio detects.
 */
object CaptureAnalyzer {
  /** Frames sampled evenly over the clip. */
  private const val SAMPLES = 10
  /** A frame whose mean luma is below this (0..255) counts as black. */
  private const val BLACK_LUMA = 16f
  /** Every STEP-th pixel in each direction is read; enough for a mean. */
  private const val STEP = 8

  /** What [analyze] found. [meanLuma] is the mean over the sampled frames (0..255). */
  data class Analysis(val durationMs: Long, val blackRatio: Float, val meanLuma: Float)

  /**
   * Samples frames of [file], ignoring the top [topFrac] and bottom [bottomFrac] of each frame
   * (status and navigation bars stay lit over black content). A clip with no decodable frame
   * reports a black ratio of 0, since nothing showed it black.
   */
  fun analyze(file: File, topFrac: Float, bottomFrac: Float): Analysis {
    val mmr = MediaMetadataRetriever()
    try {
      mmr.setDataSource(file.absolutePath)
      val durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        ?.toLongOrNull() ?: 0L
      var frames = 0
      var black = 0
      var lumaSum = 0f
      for (i in 0 until SAMPLES) {
        // Sample times sit in the middle of SAMPLES equal slices, in microseconds.
        val atUs = durationMs * 1000 * (2 * i + 1) / (2 * SAMPLES)
        val bmp = mmr.getFrameAtTime(atUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: continue
        val luma = meanLuma(bmp, topFrac, bottomFrac)
        bmp.recycle()
        frames++
        lumaSum += luma
        if (luma < BLACK_LUMA) black++
      }
      return Analysis(
        durationMs,
        if (frames == 0) 0f else black.toFloat() / frames,
        if (frames == 0) 0f else lumaSum / frames,
      )
    } finally {
      runCatching { mmr.release() }
    }
  }

  /** Mean Rec.601 luma of the band between the insets. */
  private fun meanLuma(bmp: Bitmap, topFrac: Float, bottomFrac: Float): Float {
    val top = (bmp.height * topFrac.coerceIn(0f, 1f)).toInt()
    val bottom = (bmp.height * (1f - bottomFrac.coerceIn(0f, 1f))).toInt().coerceAtLeast(top + 1)
      .coerceAtMost(bmp.height)
    var sum = 0.0
    var n = 0
    var y = top
    while (y < bottom) {
      var x = 0
      while (x < bmp.width) {
        val c = bmp.getPixel(x, y)
        sum += 0.299 * ((c shr 16) and 0xff) + 0.587 * ((c shr 8) and 0xff) + 0.114 * (c and 0xff)
        n++
        x += STEP
      }
      y += STEP
    }
    return if (n == 0) 0f else (sum / n).toFloat()
  }
}
