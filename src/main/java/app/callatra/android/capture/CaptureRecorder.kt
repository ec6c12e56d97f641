package app.callatra.android.capture

import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Bundle
import android.view.Surface
import java.io.File
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records one screen capture into [file]: drains the surface-input video encoder and, when [audio]
 * is given, encodes the captured playback audio to AAC, both into a [MuxerGate]. Only samples
 * between [start] and [markStop] are kept, rebased so the clip starts at 0. Encoder failures on the
 * worker threads go to [onError], once.
 *
 * The video encoder runs from construction so the virtual display can get its surface at any time;
 * frames before [start] are dropped.
 */
internal class CaptureRecorder(
  private val enc: VideoEncoder,
  private val audio: AudioRecord?,
  file: File,
  private val onError: (Throwable) -> Unit,
) {
  private val audioEnc: MediaCodec? = audio?.let { openAacEncoder(it) }
  private val gate = MuxerGate(file, expectAudio = audioEnc != null)

  /** Loudness of the captured playback audio. */
  val silence = SilenceStats()

  val width: Int get() = enc.width
  val height: Int get() = enc.height

  /** Whether the muxed file carries an audio track. */
  val hasAudioTrack: Boolean get() = gate.hasAudio

  /**
   * The first AudioRecord reads (frames read so far, the pts given to them and the read time, in
   * µs), kept for A/V-sync diagnosis in meta.json. Written by the audio thread, read after [stop].
   */
  val audioTimestamps = JSONArray()

  @Volatile private var startUs = -1L
  @Volatile private var stopUs = Long.MAX_VALUE
  @Volatile private var videoAbort = false
  @Volatile private var audioStop = false
  private val stopped = AtomicBoolean(false)
  private val failed = AtomicBoolean(false)
  private var audioThread: Thread? = null
  private val videoThread: Thread

  init {
    enc.codec.start()
    videoThread = Thread(::drainVideo, "mc-capture-video").apply { start() }
  }

  /** The encoder's input surface, for the virtual display. */
  fun videoSurface(): Surface = enc.surface

  /** Starts keeping samples from [ptsUs] (monotonic clock, µs) on, and starts the audio. */
  fun start(ptsUs: Long) {
    startUs = ptsUs
    // The first written frame must be a keyframe; ask for one now rather than wait out a GOP.
    runCatching {
      enc.codec.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0) })
    }
    val rec = audio ?: return
    if (audioEnc == null) return
    silence.configure(rec.sampleRate, rec.channelCount)
    rec.startRecording()
    audioThread = Thread(::pumpAudio, "mc-capture-audio").apply { start() }
  }

  /** Samples after [ptsUs] are dropped. */
  fun markStop(ptsUs: Long) {
    stopUs = ptsUs
  }

  /**
   * Ends both streams, runs [beforeRelease] (while the encoder surface is still valid), releases
   * the codecs and the audio record, and finishes the muxer. True when a playable file was written.
   * Runs once; later calls return false.
   */
  fun stop(beforeRelease: () -> Unit = {}): Boolean {
    if (!stopped.compareAndSet(false, true)) return false
    if (startUs >= 0) runCatching { enc.codec.signalEndOfInputStream() } else videoAbort = true
    videoThread.join(EOS_WAIT_MS)
    // An encoder that never delivers end-of-stream must not hold the finalize forever.
    videoAbort = true
    videoThread.join(EOS_WAIT_MS)
    audioStop = true
    audioThread?.join(EOS_WAIT_MS)
    beforeRelease()
    runCatching { enc.codec.stop() }
    runCatching { enc.codec.release() }
    runCatching { enc.surface.release() }
    audioEnc?.let {
      runCatching { it.stop() }
      runCatching { it.release() }
    }
    audio?.let {
      runCatching { it.stop() }
      runCatching { it.release() }
    }
    return gate.finish()
  }

  private fun drainVideo() {
    val info = MediaCodec.BufferInfo()
    try {
      while (!videoAbort) {
        val idx = enc.codec.dequeueOutputBuffer(info, DEQUEUE_US)
        if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          gate.setVideoFormat(enc.codec.outputFormat)
        } else if (idx >= 0) {
          val eos = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
          val buf = enc.codec.getOutputBuffer(idx)
          if (buf != null && keep(info)) gate.write(true, buf, info)
          enc.codec.releaseOutputBuffer(idx, false)
          if (eos) break
        }
      }
    } catch (e: Exception) {
      fail(e)
    }
  }

  /** True for a sample inside start..stop; its pts is rebased to the start. */
  private fun keep(info: MediaCodec.BufferInfo): Boolean {
    val start = startUs
    if (start < 0 || info.presentationTimeUs < start || info.presentationTimeUs > stopUs) return false
    info.presentationTimeUs -= start
    return true
  }

  private fun pumpAudio() {
    val rec = audio ?: return
    val aenc = audioEnc ?: return
    val rate = rec.sampleRate
    val ch = rec.channelCount
    // 20 ms of interleaved samples per read.
    val pcm = ShortArray(rate * ch / 50)
    val info = MediaCodec.BufferInfo()
    var frames = 0L
    var baseUs = -1L
    try {
      while (!audioStop) {
        val n = rec.read(pcm, 0, pcm.size)
        if (n < 0) throw IllegalStateException("AudioRecord.read $n")
        if (n == 0) continue
        val nowUs = System.nanoTime() / 1000
        // The first read's samples end now; its first sample was taken one read-length earlier.
        if (baseUs < 0) baseUs = nowUs - (n / ch) * 1_000_000L / rate
        val ptsUs = baseUs + frames * 1_000_000L / rate
        frames += n / ch
        if (audioTimestamps.length() < MAX_TIMESTAMPS) {
          audioTimestamps.put(JSONObject().put("frames", frames).put("ptsUs", ptsUs).put("readUs", nowUs))
        }
        if (ptsUs >= startUs && ptsUs <= stopUs) {
          silence.add(pcm, n)
          queuePcm(aenc, pcm, n, ch, rate, ptsUs - startUs, info)
        }
        drainAudio(aenc, info, untilEos = false)
      }
      val idx = aenc.dequeueInputBuffer(DEQUEUE_US * 10)
      if (idx >= 0) {
        aenc.queueInputBuffer(idx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        drainAudio(aenc, info, untilEos = true)
      }
    } catch (e: Exception) {
      fail(e)
    }
  }

  private fun queuePcm(
    aenc: MediaCodec, pcm: ShortArray, n: Int, ch: Int, rate: Int, ptsUs: Long, info: MediaCodec.BufferInfo,
  ) {
    var off = 0
    var tries = 0
    while (off < n && tries < MAX_TRIES) {
      val idx = aenc.dequeueInputBuffer(DEQUEUE_US)
      if (idx < 0) {
        // Input is full until output is taken.
        drainAudio(aenc, info, untilEos = false)
        tries++
        continue
      }
      val buf = aenc.getInputBuffer(idx) ?: return
      buf.clear()
      val count = min(n - off, buf.remaining() / 2)
      buf.order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm, off, count)
      aenc.queueInputBuffer(idx, 0, count * 2, ptsUs + (off / ch) * 1_000_000L / rate, 0)
      off += count
    }
  }

  private fun drainAudio(aenc: MediaCodec, info: MediaCodec.BufferInfo, untilEos: Boolean) {
    var tries = 0
    while (true) {
      val idx = aenc.dequeueOutputBuffer(info, if (untilEos) DEQUEUE_US else 0)
      if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        gate.setAudioFormat(aenc.outputFormat)
      } else if (idx >= 0) {
        val buf = aenc.getOutputBuffer(idx)
        if (buf != null) gate.write(false, buf, info)
        aenc.releaseOutputBuffer(idx, false)
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
      } else if (!untilEos || ++tries >= MAX_TRIES) {
        return
      }
    }
  }

  private fun fail(e: Throwable) {
    if (failed.compareAndSet(false, true)) onError(e)
  }

  private companion object {
    const val DEQUEUE_US = 10_000L
    const val EOS_WAIT_MS = 3_000L
    const val MAX_TRIES = 100
    const val MAX_TIMESTAMPS = 20
    const val AUDIO_BITRATE = 128_000

    /** AAC-LC encoder for [rec]'s format, started; null when none can be configured. */
    fun openAacEncoder(rec: AudioRecord): MediaCodec? {
      val mime = MediaFormat.MIMETYPE_AUDIO_AAC
      val codec = runCatching { MediaCodec.createEncoderByType(mime) }.getOrNull() ?: return null
      return try {
        val f = MediaFormat.createAudioFormat(mime, rec.sampleRate, rec.channelCount).apply {
          setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
          setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE)
        }
        codec.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        codec
      } catch (e: Exception) {
        runCatching { codec.release() }
        null
      }
    }
  }
}
