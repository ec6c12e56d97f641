package app.callatra.android.capture

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.SystemClock
import android.util.Log
import java.io.File
import java.nio.ByteBuffer

/**
 * Owns MediaMuxer start gating. MediaMuxer.addTrack() must be called BEFORE
 * start(), but the audio output format may arrive late or not at all.
 *
 * Negotiated formats are captured as they arrive and the muxer is started as
 * soon as either (a) all expected formats are present, or (b) video has been
 * waiting longer than AUDIO_FORMAT_WAIT_MS, in which case the recording goes
 * video-only. Frames that arrive before start() are buffered (bounded) and
 * written once it is called.
 */
internal class MuxerGate(file: File, private var expectAudio: Boolean) {
    private val muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private var videoTrack = -1
    private var audioTrack = -1
    private var started = false
    private var videoFormat: MediaFormat? = null
    private var audioFormat: MediaFormat? = null
    private var videoFormatAtMs = 0L
    private val pending = ArrayList<Triple<Boolean, ByteBuffer, MediaCodec.BufferInfo>>()
    private var pendingBytes = 0L
    private var sawKeyframe = false
    private var lastVideoPts = -1L
    private var lastAudioPts = -1L

    /** Debug tally: frames actually handed to MediaMuxer (not just queued). */
    var videoSamples = 0
        private set
    var audioSamples = 0
        private set

    /** Debug: whether an audio track is actually part of this recording. */
    val hasAudio: Boolean get() = audioTrack >= 0

    @Synchronized fun setVideoFormat(f: MediaFormat) {
        videoFormat = f; videoFormatAtMs = SystemClock.elapsedRealtime(); maybeStart()
    }

    @Synchronized fun setAudioFormat(f: MediaFormat) { audioFormat = f; maybeStart() }

    /**
     * There is no timer: the audio wait only expires when a later format, write or finish call
     * runs this check.
     */
    private fun maybeStart(force: Boolean = false) {
        if (started || videoFormat == null) return
        // Never wait more than AUDIO_FORMAT_WAIT_MS past video's arrival for
        // audio that may never come this run; then start video-only.
        val audioLate = expectAudio && audioFormat == null &&
            (force || SystemClock.elapsedRealtime() - videoFormatAtMs > AUDIO_FORMAT_WAIT_MS)
        if (audioLate) expectAudio = false   // count this attempt as timed out
        if (expectAudio && audioFormat == null) return
        videoTrack = muxer.addTrack(videoFormat!!)
        // A late audio format after a video-only start never gets a track, because started makes
        // this function return early.
        if (expectAudio) audioTrack = muxer.addTrack(audioFormat!!)
        muxer.start()
        started = true
        // Flush anything that arrived while waiting, in arrival order.
        for ((v, b, i) in pending) writeNow(v, b, i)
        pending.clear(); pendingBytes = 0L
    }

    @Synchronized fun write(video: Boolean, buf: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Codec-config buffers are not written as samples, and empty buffers carry nothing.
        if (info.size <= 0 || info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) return
        // A video file must not start mid-GOP: the first video sample written
        // has to be a keyframe. Drop any video content until one arrives.
        // Audio is untouched.
        if (video) {
            if (!sawKeyframe && info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0) return
            sawKeyframe = true
        }
        if (!started) maybeStart()
        if (!started) {
            // Bounded: never let the pre-start buffer eat unbounded memory.
            if (pending.size >= MAX_PENDING || pendingBytes + info.size > MAX_PENDING_BYTES) return
            // The copy outlives buf, and its info is rebased to offset 0 so writeNow reads it from
            // the start.
            val copy = ByteBuffer.allocateDirect(info.size)
            buf.position(info.offset); buf.limit(info.offset + info.size)
            copy.put(buf); copy.flip()
            val ci = MediaCodec.BufferInfo().apply {
                set(0, info.size, info.presentationTimeUs, info.flags)
            }
            pending.add(Triple(video, copy, ci)); pendingBytes += info.size; return
        }
        writeNow(video, buf, info)
    }

    private fun writeNow(video: Boolean, buf: ByteBuffer, info: MediaCodec.BufferInfo) {
        val track = if (video) videoTrack else audioTrack
        // Audio samples land here without a track when the muxer started video-only, and they are
        // dropped.
        if (track < 0) return
        // MediaMuxer requires strictly ascending pts per track; an equal or
        // smaller one is bumped to one past the last pts of the same track.
        val last = if (video) lastVideoPts else lastAudioPts
        // e.g. last 1000 and incoming 1000 gives 1001; this changes the caller's BufferInfo in
        // place.
        if (info.presentationTimeUs <= last) info.presentationTimeUs = last + 1
        if (video) lastVideoPts = info.presentationTimeUs else lastAudioPts = info.presentationTimeUs
        if (video) videoSamples++ else audioSamples++
        buf.position(info.offset); buf.limit(info.offset + info.size)
        muxer.writeSampleData(track, buf, info)
    }

    /**
     * Forces a video-only start if audio never came, then stops and always releases the muxer.
     */
    @Synchronized fun finish(): Boolean {
        // Only start here when a video format exists: without a video track
        // start() throws, is swallowed below, and release() follows anyway.
        if (!started && videoFormat != null) maybeStart(force = true)
        // Frames still queued in pending do not count; at least one video sample must reach the
        // muxer.
        val ok = started && videoSamples > 0
        // A stop that throws leaves the file unfinalized, so it fails the recording too.
        val stopped = runCatching { if (started) muxer.stop() }.onFailure { Log.w("McCapture", "muxer stop", it) }.isSuccess
        runCatching { muxer.release() }
        return ok && stopped
    }

    private companion object {
        const val AUDIO_FORMAT_WAIT_MS = 2000L
        const val MAX_PENDING = 120
        const val MAX_PENDING_BYTES = 8L * 1024 * 1024
    }
}
