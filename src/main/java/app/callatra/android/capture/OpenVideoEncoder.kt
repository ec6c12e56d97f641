package app.callatra.android.capture

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.callatra.android.core.config.Limits
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Screen content is mostly flat; this keeps text sharp at capture size. */
private const val CAPTURE_BITRATE = 8_000_000
private const val CAPTURE_FPS = 30
/** A static screen still yields a frame this often (µs), so the muxed clip has no long gaps. */
private const val REPEAT_FRAME_US = 100_000L

/**
 * Opens an H.264 encoder with a surface input for a [w]x[h] display. The size is scaled down to the
 * capture bounds in [Limits] (aspect kept), aligned to 16, and then fitted to what the codec
 * supports, so the result's width and height may differ from the display's. Null when no encoder
 * can be configured; the reason goes to [log].
 */
internal fun openVideoEncoder(w: Int, h: Int, log: (String) -> Unit): VideoEncoder? {
  val mime = MediaFormat.MIMETYPE_VIDEO_AVC
  val codec = try {
    MediaCodec.createEncoderByType(mime)
  } catch (e: Exception) {
    log("encoder:create:${e.javaClass.simpleName}")
    return null
  }
  return try {
    val limits = Limits.DEFAULT
    // One factor keeps the aspect: both the short and the long side must fit their bound.
    val scale = min(
      1f,
      min(
        limits.videoShortSideMax.toFloat() / min(w, h).coerceAtLeast(1),
        limits.videoLongSideMax.toFloat() / max(w, h).coerceAtLeast(1),
      ),
    )
    var ew = align16(w * scale)
    var eh = align16(h * scale)
    val caps = runCatching { codec.codecInfo.getCapabilitiesForType(mime).videoCapabilities }.getOrNull()
    if (caps != null && !caps.isSizeSupported(ew, eh)) {
      ew = caps.supportedWidths.clamp(ew) / caps.widthAlignment * caps.widthAlignment
      eh = caps.getSupportedHeightsFor(ew).clamp(eh) / caps.heightAlignment * caps.heightAlignment
      log("encoder:fit:${ew}x$eh")
    }
    val format = MediaFormat.createVideoFormat(mime, ew, eh).apply {
      setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
      setInteger(MediaFormat.KEY_BIT_RATE, CAPTURE_BITRATE)
      setInteger(MediaFormat.KEY_FRAME_RATE, CAPTURE_FPS)
      setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
      setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_US)
    }
    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    val surface = codec.createInputSurface()
    VideoEncoder(codec, surface, ew, eh, codec.name)
  } catch (e: Exception) {
    log("encoder:configure:${e.javaClass.simpleName}")
    runCatching { codec.release() }
    null
  }
}

/** Rounds to the nearest multiple of 16 (at least 16), the macroblock size encoders like. */
private fun align16(v: Float): Int = max(16, (v / 16f).roundToInt() * 16)
