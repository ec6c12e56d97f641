package app.callatra.android.capture

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.os.Build
import kotlin.math.max

private const val SAMPLE_RATE = 48_000

/**
 * Opens an [AudioRecord] that captures what other apps play (media, games and unknown usages)
 * through [projection]: 48 kHz stereo 16-bit PCM. Playback capture exists from API 29; below that,
 * or when the record can't be initialized, the result is null and the reason goes to [log].
 * The caller checks RECORD_AUDIO before calling.
 */
@SuppressLint("MissingPermission")
internal fun openPlaybackCapture(projection: MediaProjection, log: (String) -> Unit): AudioRecord? {
  if (Build.VERSION.SDK_INT < 29) {
    log("audio:unsupported")
    return null
  }
  return try {
    val config = AudioPlaybackCaptureConfiguration.Builder(projection)
      .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
      .addMatchingUsage(AudioAttributes.USAGE_GAME)
      .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
      .build()
    val format = AudioFormat.Builder()
      .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
      .setSampleRate(SAMPLE_RATE)
      .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
      .build()
    val minBuf = AudioRecord.getMinBufferSize(
      SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    // Room for at least 200 ms (48000 Hz × 2 channels × 2 bytes / 5), so a slow read drops nothing.
    val rec = AudioRecord.Builder()
      .setAudioFormat(format)
      .setBufferSizeInBytes(max(minBuf * 2, SAMPLE_RATE * 2 * 2 / 5))
      .setAudioPlaybackCaptureConfig(config)
      .build()
    if (rec.state != AudioRecord.STATE_INITIALIZED) {
      log("audio:uninitialized")
      rec.release()
      null
    } else {
      rec
    }
  } catch (e: Exception) {
    log("audio:${e.javaClass.simpleName}")
    null
  }
}
