/*
 * Records the screen into a per-draft input.mp4 through MediaProjection, driven by intent actions.
 * Arming runs in three steps. arm on main checks consent and enters the foreground. armHeavy on
 * the worker thread builds the projection, encoder, optional playback audio, recorder and virtual
 * display. armFinish back on main adds the overlay and screen-off receiver and publishes Armed.
 * Recording starts from ACTION_START, an overlay tap or a countdown; every ending goes through
 * stop, which the stopping flag lets run once, finalizes on a helper thread, writes meta.json,
 * publishes Done or Failed on CaptureBus, then tears down and calls stopSelf.
 */
package app.callatra.android.capture

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaExtractor
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import app.callatra.android.BuildConfig
import app.callatra.android.core.data.dto.SourceInput
import app.callatra.android.core.draft.SourceKind
import app.callatra.android.creation.SendToEntryPoint
import app.callatra.android.creation.intake.IntakeInput
import app.callatra.android.creation.intake.IntakeRequest
import app.callatra.android.creation.intake.IntakeResult
import dagger.hilt.EntryPoints

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns the screen recording: arms MediaProjection after consent, records and
 * finalizes the draft.
 */
class ScreenCaptureService : Service() {

  private val main = Handler(Looper.getMainLooper())
  private val stopping = AtomicBoolean(false)

  /**
   * Volatile because armHeavy sets projection, display and recorder on the worker thread while
   * main-thread code reads them.
   */
  @Volatile private var projection: MediaProjection? = null
  @Volatile private var display: VirtualDisplay? = null
  @Volatile private var recorder: CaptureRecorder? = null
  private var overlay: CaptureOverlay? = null
  private var screenOffReceiver: BroadcastReceiver? = null

  private var recording = false
  private var startedWall = 0L
  private var spec: CaptureSpec? = null

  override fun onBind(intent: Intent?): IBinder? = null

  private val projectionCallback = object : MediaProjection.Callback() {
    override fun onStop() {
      log("projection:onStop")
      // Posting defers stop until this callback has returned; a repeated onStop is harmless
      // because stop runs only once.
      main.post { stop(StopReason.SYSTEM) }
    }

    override fun onCapturedContentResize(width: Int, height: Int) {
      log("contentResize:${width}x$height")
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      ACTION_ARM -> arm(intent)

      ACTION_START -> startRecording()

      ACTION_STOP -> {
        val reason = runCatching {
          // A missing extra (the !! throws) or a name that is not a StopReason (valueOf throws)
          // both fall back to USER_IN_APP.
          StopReason.valueOf(intent.getStringExtra(EXTRA_REASON)!!)
        }.getOrDefault(StopReason.USER_IN_APP)
        stop(reason)
      }

      ACTION_REPOST -> repost()

      ACTION_DEBUG_PROJECTION_STOP -> {
        if (BuildConfig.DEBUG) projection?.stop()
      }

      // Unknown or missing action: nothing to keep the service alive for.
      else -> if (projection == null) stopSelf(startId)
    }
    // START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
    // killed, since the consent data cannot be rebuilt.
    return START_NOT_STICKY
  }

  /** Main-thread part: consent check and foreground start; the rest runs on [worker]. */
  private fun arm(intent: Intent) {
    val current = CaptureBus.state.value
    // A second arm while a projection is held, or while the bus says Armed or Recording, is
    // dropped so the running session is not replaced.
    if (projection != null || current is CaptureState.Armed || current is CaptureState.Recording) {
      log("arm:ignored:busy")
      return
    }
    CaptureBus.reset()
    // Clears a stop left over from an earlier session; otherwise armFinish would discard the new
    // draft and startRecording would refuse to run.
    stopping.set(false)
    recording = false
    val s = CaptureSpec.from(intent)
    spec = s
    val code = intent.getIntExtra(EXTRA_CODE, 0)
    val data = if (Build.VERSION.SDK_INT >= 33) {
      intent.getParcelableExtra(EXTRA_DATA, Intent::class.java)
    } else {
      @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(EXTRA_DATA)
    }
    // Consent counts only with RESULT_OK and a non-null result Intent; anything else fails before
    // any foreground start.
    if (code != android.app.Activity.RESULT_OK || data == null) {
      fail("ConsentDenied", null)
      return
    }

    val mpm = getSystemService(MediaProjectionManager::class.java)
    CaptureNotifications.ensure(this)
    // The draft folder must exist before armHeavy opens input.mp4 inside it.
    draftDir(this, s.draftId).mkdirs()
    if (s.probeWrongOrder) {
      // Asks for the projection before the foreground service is up and logs the outcome.
      try {
        val probe = mpm!!.getMediaProjection(code, data)
        log(if (probe != null) "probe:getMediaProjectionBeforeFgs:returned"
            else "probe:getMediaProjectionBeforeFgs:null")
        // The probe projection is stopped at once, so only the one obtained in armHeavy stays
        // live.
        probe?.stop()
      } catch (e: Exception) {
        log("probe:getMediaProjectionBeforeFgs:${e.javaClass.simpleName}")
      }
    }
    // getMediaProjection is only called after this media-projection-type foreground start
    // succeeds, because armHeavy is posted below it.
    try {
      ServiceCompat.startForeground(
        this,
        NOTIF_ACTIVE,
        CaptureNotifications.active(this, false, 0L),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
      )
      log("startForeground")
    } catch (e: Exception) {
      fail("ForegroundStart", e.javaClass.simpleName)
      return
    }

    // Heavy construction runs off main; each failure in armHeavy goes back through failOnMain
    // because fail changes main-thread state.
    worker.post { armHeavy(s, mpm!!, code, data) }
  }

  private fun failOnMain(reason: String, detail: String?) {
    main.post { fail(reason, detail) }
  }

  /** Codec config + encoder/recorder/VirtualDisplay construction (worker). */
  private fun armHeavy(s: CaptureSpec, mpm: MediaProjectionManager, code: Int, data: Intent) {
    val p = try {
      mpm.getMediaProjection(code, data) ?: run {
        failOnMain("Projection", "null")
        return
      }
    } catch (e: Exception) {
      failOnMain("Projection", e.javaClass.simpleName)
      return
    }
    projection = p
    log("getMediaProjection")
    // The callback is registered with the main handler, so onStop arrives on the main thread.
    p.registerCallback(projectionCallback, main)
    log("registerCallback")

    // The encoder may choose a size other than the display size, so the virtual display and the
    // result use enc.width and enc.height.
    val enc = openVideoEncoder(s.displayWidth, s.displayHeight, ::log)
    if (enc == null) {
      failOnMain("NoEncoder", null)
      return
    }
    log("encoder:${enc.width}x${enc.height}:${enc.name}")

    // Audio is opened only when the spec asks for it and RECORD_AUDIO is granted; otherwise the
    // recorder gets null and no audio track.
    val audio = if (s.audio &&
      ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
      PackageManager.PERMISSION_GRANTED
    ) {
      openPlaybackCapture(p, ::log)
    } else {
      null
    }
    log(if (audio != null) "audioRecord:${audio.sampleRate}x${audio.channelCount}" else "audioRecord:none")

    val file = File(draftDir(this, s.draftId), "input.mp4")
    val rec = try {
      // Encoder errors arrive off main and are posted back, ending the session as ENCODER_ERROR.
      CaptureRecorder(enc, audio, file) {
        main.post {
          log("encoderError:${it.javaClass.simpleName}")
          stop(StopReason.ENCODER_ERROR)
        }
      }
    } catch (e: Exception) {
      failOnMain("Recorder", e.javaClass.simpleName)
      return
    }
    recorder = rec

    // VirtualDisplay exists but its output surface stays null until the
    // recording has started.
    val dd = try {
      p.createVirtualDisplay(
        "CallaTraCapture", enc.width, enc.height, s.densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, main,
      )
    } catch (e: Exception) {
      // The recorder already holds the encoder, audio and file: stop it before failing.
      rec.stop()
      failOnMain("VirtualDisplay", e.javaClass.simpleName)
      return
    }
    display = dd
    log("createVirtualDisplay")

    main.post { armFinish(s) }
  }

  private fun armFinish(s: CaptureSpec) {
    // A stop that came during arming found spec set but possibly no recorder yet, so this cleans
    // up what armHeavy built since then. rec.stop runs on its own thread to keep main free.
    if (stopping.get()) {
      // A stop arrived while arming: discard the draft.
      recorder?.let { rec -> Thread { rec.stop() }.start() }
      teardown()
      draftDir(this, s.draftId).deleteRecursively()
      CaptureBus.mutable.value = CaptureState.Cancelled
      stopSelf()
      return
    }

    if (s.overlay) {
      val ov = CaptureOverlay(
        this,
        { startRecording(it) },
        { tap ->
          stop(StopReason.USER_OVERLAY, tap)
          startActivity(
            Intent(this, RecordingDoneActivity::class.java)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              .putExtra(RecordingDoneActivity.EXTRA_DRAFT_ID, s.draftId))
        },
      )
      log(if (ov.show()) "overlay" else "overlay:denied")
      overlay = ov
    }

    val sr = object : BroadcastReceiver() {
      override fun onReceive(c: Context, i: Intent) {
        stop(StopReason.SCREEN_OFF)
      }
    }
    // Turning the screen off ends the recording as SCREEN_OFF; the receiver is not exported, so
    // only system broadcasts reach it.
    ContextCompat.registerReceiver(
      this, sr, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
    screenOffReceiver = sr
    log("armed")
    CaptureBus.mutable.value = CaptureState.Armed(s.draftId)

    // The countdown stays cancellable: if a stop lands first, startRecording returns on its
    // stopping check.
    if (s.startMode == StartMode.AUTO_COUNTDOWN) {
      CaptureBus.mutable.value = CaptureState.Countdown(s.draftId)
      main.postDelayed({ startRecording() }, s.countdownMs)
    }
  }

  private fun startRecording(atUptimeMs: Long? = null) {
    val s = spec ?: return
    val rec = recorder ?: return
    // The overlay, ACTION_START and the countdown can all call here; only the first call while
    // armed and not stopping goes through.
    if (recording || stopping.get()) return
    recording = true
    // Frames start reaching the encoder only once the display has its surface.
    display?.surface = rec.videoSurface()
    // atUptimeMs is the tap time; the lag since then is taken off the start stamps.
    val lag = atUptimeMs?.let { (SystemClock.uptimeMillis() - it).coerceAtLeast(0) } ?: 0L
    val ptsUs = atUptimeMs?.let { it * 1000 } ?: (System.nanoTime() / 1000)
    rec.start(ptsUs)
    startedElapsed = SystemClock.elapsedRealtime() - lag
    startedWall = System.currentTimeMillis() - lag
    if (lag > 0) log("start:tapLag:${lag}ms")
    overlay?.setRecording(true)
    log("recording")
    CaptureBus.mutable.value = CaptureState.Recording(s.draftId, startedElapsed)
    notify(true)
    // Both timers are removed again in stop and teardown, so neither fires after a session ends.
    main.postDelayed(maxTimer, s.maxMs)
    main.postDelayed(freeCheck, s.freeCheckMs)
  }

  private var startedElapsed = 0L

  private val maxTimer = Runnable { stop(StopReason.MAX_LENGTH) }

  private val freeCheck = object : Runnable {
    override fun run() {
      val s = spec ?: return
      if (!recording || stopping.get()) return
      // Reschedules itself every freeCheckMs only while free space stays at or above minFreeBytes;
      // dropping below ends the session as LOW_STORAGE.
      if (filesDir.usableSpace < s.minFreeBytes) {
        stop(StopReason.LOW_STORAGE)
      } else {
        main.postDelayed(this, s.freeCheckMs)
      }
    }
  }

  private fun notify(recording: Boolean) {
    // After teardown the projection is null, so a late notify cannot bring back the active
    // notification.
    if (projection == null) return
    getSystemService(NotificationManager::class.java)?.notify(
      NOTIF_ACTIVE, CaptureNotifications.active(this, recording, startedWall))
  }

  private fun repost() {
    val s = CaptureBus.state.value
    // Only a live session gets its notification reposted; each repost time is kept in
    // CaptureBus.reposts.
    if (s is CaptureState.Armed || s is CaptureState.Countdown || s is CaptureState.Recording) {
      notify(s is CaptureState.Recording)
      CaptureBus.reposts.add(SystemClock.elapsedRealtime())
      log("repost")
    }
  }

  /**
   * The only finalizer. Idempotent via [stopping]; every stop reason
   * converges here. Muxing and analysis run on a helper thread, teardown
   * follows on main.
   */
  private fun stop(reason: StopReason, atUptimeMs: Long? = null) {
    // compareAndSet lets exactly one caller through, whatever thread or reason it comes from;
    // later calls return at once.
    if (!stopping.compareAndSet(false, true)) return
    main.removeCallbacks(maxTimer)
    main.removeCallbacks(freeCheck)
    val s = spec
    val rec = recorder
    log("stop:$reason:recording=$recording")
    // Covers a stop before armHeavy built the recorder; armFinish then sees stopping and deletes
    // the draft.
    if (s == null || rec == null) {
      teardown()
      CaptureBus.mutable.value = CaptureState.Cancelled
      stopSelf()
      return
    }
    // A session that never started is discarded: the recorder is stopped off main, then the
    // cleanup runs back on main.
    if (!recording) {
      // Nothing was recorded yet: discard the draft.
      Thread {
        rec.stop()
        main.post {
          teardown()
          draftDir(this, s.draftId).deleteRecursively()
          CaptureBus.mutable.value = CaptureState.Cancelled
          stopSelf()
        }
      }.start()
      return
    }
    val lag = atUptimeMs?.let { (SystemClock.uptimeMillis() - it).coerceAtLeast(0) } ?: 0L
    // The stop stamp uses the same rule as the start: tap uptime in microseconds if given, else
    // System.nanoTime divided by 1000.
    rec.markStop(atUptimeMs?.let { it * 1000 } ?: (System.nanoTime() / 1000))
    stoppedElapsed = SystemClock.elapsedRealtime() - lag
    if (lag > 0) log("stop:tapLag:${lag}ms")
    CaptureBus.mutable.value = CaptureState.Finalizing(reason)
    overlay?.remove()
    overlay = null

    Thread({
      val t0 = SystemClock.elapsedRealtime()
      // The block passed to rec.stop clears the display surface inside runCatching, so a failure
      // there cannot break the stop. A false result skips analysis and ends as Failed NotPlayable.
      val ok = rec.stop { runCatching { display?.surface = null } }
      log("finalize:muxed:${SystemClock.elapsedRealtime() - t0}ms")
      val file = File(draftDir(this, s.draftId), "input.mp4")
      // Any exception from analysis or the meta.json write also gives a null result, which reports
      // NotPlayable.
      val result = if (ok) runCatching { finalizeResult(s, rec, file, reason) }.getOrNull() else null
      // The finished file becomes a stored draft through the app's intake, which reads meta.json
      // beside it; a refusal (e.g. a clip shorter than the minimum) leaves no draft.
      val refused = result?.let { (intake(s.draftId, file) as? IntakeResult.Rejected)?.error }
      main.post {
        teardown()
        if (result == null) {
          CaptureBus.mutable.value = CaptureState.Failed("NotPlayable", reason.name)
        } else if (refused != null) {
          CaptureBus.mutable.value = CaptureState.Failed("Refused", refused.name)
        } else {
          // Only stops flagged systemInitiated write last_done.json and post the done
          // notification.
          if (reason.systemInitiated) {
            val f = lastDoneFile(this)
            f.parentFile?.mkdirs()
            f.writeText(
              JSONObject().put("draftId", s.draftId).put("reason", reason.name)
                .put("at", System.currentTimeMillis()).toString())
            getSystemService(NotificationManager::class.java)
              ?.notify(NOTIF_DONE, CaptureNotifications.done(this))
          }
          CaptureBus.mutable.value = CaptureState.Done(result)
        }
        log("final:${result?.durationMs}")
        stopSelf()
      }
    }, "mc-capture-finalize").start()
  }

  private var stoppedElapsed = 0L

  /**
   * Analysis and meta.json, on the finalize thread. Done(result) is posted
   * only after this returns.
   */
  private fun finalizeResult(s: CaptureSpec, rec: CaptureRecorder, file: File, reason: StopReason): CaptureResult {
    // Insets become fractions of the display height; coerceAtLeast(1) avoids dividing by zero.
    // Example: 96 px top on a 2400 px display gives 0.04.
    val topFrac = s.insetTopPx.toFloat() / s.displayHeight.coerceAtLeast(1)
    val bottomFrac = s.insetBottomPx.toFloat() / s.displayHeight.coerceAtLeast(1)
    val t0 = SystemClock.elapsedRealtime()
    val analysis = CaptureAnalyzer.analyze(file, topFrac, bottomFrac)
    log("finalize:analyzed:${SystemClock.elapsedRealtime() - t0}ms")

    val warnings = mutableListOf<String>()
    // Only one black warning is added: 0.70 or more gives protected_content, 0.30 up to 0.70 gives
    // partly_black, and below 0.30 gives none.
    when {
      analysis.blackRatio >= 0.70f -> warnings += "protected_content"
      analysis.blackRatio >= 0.30f -> warnings += "partly_black"
    }
    // audio_failed means no audio track was written; audio_blocked means a track exists but the
    // recorder found it silent.
    if (s.audio && !rec.hasAudioTrack) warnings += "audio_failed"
    else if (s.audio && rec.silence.silent) warnings += "audio_blocked"

    val result = CaptureResult(
      s.draftId,
      file,
      analysis.durationMs,
      reason,
      reason.hardTrimEndMs(analysis.durationMs),
      rec.width,
      rec.height,
      rec.hasAudioTrack,
      rec.silence.silent,
      rec.silence.peak,
      analysis.blackRatio,
      warnings,
    )
    // wallMs uses the lag-adjusted elapsed stamps; for example, a start at 5000 and a stop at
    // 17500 give 12500. The file is a superset of CaptureMeta, so a draft can decode its
    // captureMeta from it (ignoring the extra keys); the crop hint leaves out the system bars.
    File(file.parentFile, "meta.json").writeText(
      JSONObject()
        .put("version", 1)
        .put("width", result.width)
        .put("height", result.height)
        .put("durationMs", result.durationMs)
        .put("suggestedTrimStartMs", 0L)
        .put("suggestedTrimEndMs", result.hardTrimEndMs)
        .put("cropHint", JSONObject().put("left", 0.0).put("top", topFrac.toDouble())
          .put("right", 1.0).put("bottom", (1f - bottomFrac).toDouble()))
        .put("sharedViaPackage", JSONObject.NULL)
        .put("displayUrl", JSONObject.NULL)
        .put("stopReason", reason.name)
        .put("hardTrimEndMs", result.hardTrimEndMs)
        .put("hasAudioTrack", result.hasAudioTrack)
        .put("audioSilent", result.audioSilent)
        .put("audioPeak", result.audioPeak)
        .put("blackFrameRatio", result.blackFrameRatio)
        .put("meanLuma", analysis.meanLuma)
        .put("warnings", JSONArray(warnings))
        .put("wallMs", stoppedElapsed - startedElapsed)
        .put("audioTimestamps", rec.audioTimestamps)
        .put("tracks", trackFacts(file))
        .toString())
    return result
  }

  /** Runs the app's MediaIntake on the finished recording; called on the finalize thread. */
  private fun intake(draftId: String, file: File): IntakeResult = runBlocking {
    EntryPoints.get(applicationContext, SendToEntryPoint::class.java).mediaIntake().intake(
      IntakeRequest(IntakeInput.LocalFile(file), SourceKind.SCREEN, SourceInput("screen"), draftId = draftId))
  }

  /** Per-track sample count and first/last sample time of the written file. */
  private fun trackFacts(f: File): JSONArray {
    val out = JSONArray()
    val ex = MediaExtractor()
    try {
      ex.setDataSource(f.absolutePath)
      // Each track is selected alone and read to the end. It is then unselected and the extractor
      // sought back to 0 so the next track starts at the beginning. A track with no samples
      // reports -1 for firstUs and lastUs.
      for (t in 0 until ex.trackCount) {
        val format = ex.getTrackFormat(t)
        val mime = format.getString(android.media.MediaFormat.KEY_MIME)
        ex.selectTrack(t)
        var n = 0
        var first = -1L
        var last = -1L
        while (ex.sampleTrackIndex >= 0) {
          if (first < 0) first = ex.sampleTime
          last = ex.sampleTime
          n++
          ex.advance()
        }
        ex.unselectTrack(t)
        ex.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        out.put(JSONObject()
          .put("mime", mime).put("samples", n).put("firstUs", first).put("lastUs", last))
      }
    } catch (e: Exception) {
      // An exception adds one error entry after any tracks already listed.
      out.put(JSONObject().put("error", e.javaClass.simpleName))
    } finally {
      ex.release()
    }
    return out
  }

  /**
   * Can run more than once: every field is null-checked and the platform calls sit inside
   * runCatching.
   */
  private fun teardown() {
    main.removeCallbacks(maxTimer)
    main.removeCallbacks(freeCheck)
    overlay?.remove()
    overlay = null
    screenOffReceiver?.let { runCatching { unregisterReceiver(it) } }
    screenOffReceiver = null
    runCatching { display?.release() }
    display = null
    projection?.let {
      // The callback is removed before the projection is stopped, so this service's own stop does
      // not come back through onStop.
      runCatching { it.unregisterCallback(projectionCallback) }
      runCatching { it.stop() }
    }
    projection = null
    recorder = null
    recording = false
    ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
  }

  private fun fail(reason: String, detail: String?) {
    log("failed:$reason:$detail")
    teardown()
    // spec can still be null if consent failed before arm stored it; then there is no draft folder
    // to delete.
    spec?.let { draftDir(this, it.draftId).deleteRecursively() }
    CaptureBus.mutable.value = CaptureState.Failed(reason, detail)
    stopSelf()
  }

  /**
   * Each step goes both to CaptureBus.steps and to logcat under TAG.
   */
  private fun log(s: String) {
    CaptureBus.steps.add(s)
    Log.i(TAG, s)
  }

  override fun onDestroy() {
    // Teardown runs here only when a projection is still held; a normal stop has already cleared
    // it.
    if (projection != null) teardown()
    if (lazyWorker.isInitialized()) worker.looper.quitSafely()
    super.onDestroy()
  }

  /**
   * The worker thread is created on first use, which is the first arm that reaches its foreground
   * start.
   */
  private val lazyWorker = lazy { HandlerThread("mc-capture-arm").apply { start() }.let { Handler(it.looper) } }
  private val worker by lazyWorker

  companion object {
    private const val TAG = "McCapture"
    private const val NOTIF_ACTIVE = 1296236545
    private const val NOTIF_DONE = 1296236546
    const val ACTION_ARM = "app.callatra.android.capture.ARM"
    const val ACTION_START = "app.callatra.android.capture.START"
    const val ACTION_STOP = "app.callatra.android.capture.STOP"
    const val ACTION_REPOST = "app.callatra.android.capture.REPOST"
    const val ACTION_DEBUG_PROJECTION_STOP = "app.callatra.android.capture.DEBUG_PROJECTION_STOP"
    const val EXTRA_CODE = "resultCode"
    const val EXTRA_DATA = "resultData"
    const val EXTRA_REASON = "reason"

    /**
     * arm reads the spec back with CaptureSpec.from and the consent extras under EXTRA_CODE and
     * EXTRA_DATA.
     */
    fun armIntent(ctx: Context, resultCode: Int, data: Intent, spec: CaptureSpec): Intent =
      Intent(ctx, ScreenCaptureService::class.java).setAction(ACTION_ARM)
        .putExtra(EXTRA_CODE, resultCode).putExtra(EXTRA_DATA, data)
        .let(spec::writeTo)

    fun stopIntent(ctx: Context, reason: StopReason): Intent =
      Intent(ctx, ScreenCaptureService::class.java).setAction(ACTION_STOP)
        .putExtra(EXTRA_REASON, reason.name)

    /**
     * Each draft has its own folder under filesDir, holding input.mp4 and meta.json.
     */
    fun draftDir(ctx: Context, draftId: String): File = File(ctx.filesDir, "drafts/$draftId")

    fun lastDoneFile(ctx: Context): File = File(ctx.filesDir, "captures/last_done.json")
  }
}
