/*
 * Starts ScreenCaptureService with an arm intent and follows CaptureBus.state through arming,
 * recording, finalizing, and then done or failed. arm registers the duration the metadata shadow
 * will report for the draft's input file, starts the service and waits until it is armed or
 * counting down. until pumps the main looper while the service's worker threads run. Each test
 * stops recording a different way (overlay taps, the maximum length, an in-app stop) and checks
 * what remains: meta.json and the stored draft, the last-done file and notice, or nothing at all.
 */
package app.callatra.android.capture

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.MainActivity
import app.callatra.android.appSingleton
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.draft.SourceKind
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.device.AvcEncoder
import stubs.device.Projection
import stubs.device.Projections

/**
 * ScreenCaptureService started as the host starts it (an arm intent with the consent result). The device's parts are
 * the projection and H.264 encoder of stubs/device, Robolectric's MediaMuxer (writes the samples) and
 * MediaMetadataRetriever (answers the clip's duration).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Projections::class, Projection::class, AvcEncoder::class])
class ScreenCaptureServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh random draft id per test keeps each test's draft directory and stored draft apart
     * from every other test's.
     */
    private val draftId = UUID.randomUUID().toString()
    private val input get() = File(ScreenCaptureService.draftDir(app, draftId), "input.mp4")

    private val drafts: DraftStore by lazy { appSingleton("inMemoryDraftStoreProvider") }

    /** Arms the service with [spec] (the clip will last [durationMs]) and returns it once Armed or Countdown. */
    private fun arm(spec: CaptureSpec, durationMs: Long): ServiceController<ScreenCaptureService> {
        // The shadow answers only for this exact path, so the duration read back at finalize is
        // the durationMs given here rather than one measured from the written samples.
        ShadowMediaMetadataRetriever.addMetadata(input.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        val intent = ScreenCaptureService.armIntent(app, Activity.RESULT_OK, Intent(), spec)
        val service = Robolectric.buildService(ScreenCaptureService::class.java, intent).create().startCommand(0, 1)
        // Right after onStartCommand the state is already Arming while the rest of arming runs off
        // the main thread, which the wait below covers.
        assertEquals(CaptureState.Arming, CaptureBus.state.value)
        until { CaptureBus.state.value is CaptureState.Armed || CaptureBus.state.value is CaptureState.Countdown }
        return service
    }

    /** Runs the main looper while the arm worker, encoder and finalize threads do their part. */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // The test gives up after ten seconds of wall time, and the message carries the
            // current state and CaptureBus.steps to show where the service stopped.
            check(System.currentTimeMillis() < end) { "timed out in ${CaptureBus.state.value}: ${CaptureBus.steps}" }
            // Idling the paused main looper runs what the worker threads posted to it; the 20 ms
            // sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun tap(v: View) {
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.performClick()
    }

    @Test
    fun overlayTapsRecordAndHandTheDraftToRecordingDone() {
        ShadowSettings.setCanDrawOverlays(true)
        val service = arm(CaptureSpec(draftId, 720, 1280, 320, 0, 0, audio = false), durationMs = 1500).get()
        assertEquals(CaptureState.Armed(draftId), CaptureBus.state.value)
        // single() asserts that the armed service added exactly one window, the overlay, through
        // the shadowed window manager.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views.single()
        tap(overlay)
        assertTrue(CaptureBus.state.value is CaptureState.Recording)
        Thread.sleep(200) // frames reach the muxer
        tap(overlay)
        assertEquals(CaptureState.Finalizing(StopReason.USER_OVERLAY), CaptureBus.state.value)
        // RecordingDoneActivity is already started while the state is still Finalizing; the draft
        // is read only after Done below.
        val done = shadowOf(service).nextStartedActivity
        assertEquals(RecordingDoneActivity::class.java.name, done.component!!.className)
        assertEquals(draftId, done.getStringExtra(RecordingDoneActivity.EXTRA_DRAFT_ID))
        until { CaptureBus.state.value is CaptureState.Done }

        assertTrue(input.length() > 0)
        val meta = JSONObject(File(input.parentFile, "meta.json").readText())
        assertEquals(1500L, meta.getLong("durationMs"))
        assertEquals("USER_OVERLAY", meta.getString("stopReason"))
        // For the 1500 ms duration the shadow reports, the suggested trim end is 1250, which falls
        // before the clip's end.
        assertEquals(1250L, meta.getLong("suggestedTrimEndMs"))
        // The intake made it a stored draft, which RecordingDoneActivity hands to MainActivity.
        val draft = runBlocking { drafts.get(draftId) }!!
        assertEquals(SourceKind.SCREEN, draft.sourceKind)
        assertEquals(1500L, draft.captureMeta!!.durationMs)
        // Creating RecordingDoneActivity from the intent the service started is enough for it to
        // start MainActivity with the same draft id and finish.
        val trampoline = Robolectric.buildActivity(RecordingDoneActivity::class.java, done).create().get()
        val main = shadowOf(trampoline).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(draftId, main.getStringExtra(RecordingDoneActivity.EXTRA_DRAFT_ID))
        assertTrue(trampoline.isFinishing)
    }

    @Test
    fun aRecordingTheSystemEndsLeavesLastDoneAndANotice() {
        arm(CaptureSpec(draftId, 720, 1280, 320, 0, 0, audio = false, overlay = false,
            startMode = StartMode.AUTO_COUNTDOWN, countdownMs = 100, maxMs = 1_000), durationMs = 900)
        assertEquals(CaptureState.Countdown(draftId), CaptureBus.state.value)
        // The countdown and the maximum length run on main-looper time. Idling 100 ms ends the 100
        // ms countdown, and the 1000 ms below reaches maxMs, while the real sleep lets frames flow
        // to the encoder.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertTrue(CaptureBus.state.value is CaptureState.Recording)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1_000))
        assertEquals(CaptureState.Finalizing(StopReason.MAX_LENGTH), CaptureBus.state.value)
        until { CaptureBus.state.value is CaptureState.Done }

        val last = JSONObject(ScreenCaptureService.lastDoneFile(app).readText())
        assertEquals(draftId, last.getString("draftId"))
        assertEquals("MAX_LENGTH", last.getString("reason"))
        // The channel filter together with single asserts that exactly one done notice was posted;
        // its content intent carries the draft id to RecordingDoneActivity.
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.channelId == CaptureNotifications.CHANNEL_DONE }
        assertEquals(draftId, shadowOf(notice.contentIntent).savedIntent.getStringExtra(RecordingDoneActivity.EXTRA_DRAFT_ID))
    }

    @Test
    fun aRecordingShorterThanTheMinimumIsRefused() {
        // With the overlay off and no countdown, the service stays Armed until the explicit
        // ACTION_START command. The stop is judged by the 200 ms duration the shadow reports.
        val service = arm(CaptureSpec(draftId, 720, 1280, 320, 0, 0, audio = false, overlay = false), durationMs = 200)
        service.withIntent(Intent(app, ScreenCaptureService::class.java).setAction(ScreenCaptureService.ACTION_START)).startCommand(0, 2)
        assertTrue(CaptureBus.state.value is CaptureState.Recording)
        Thread.sleep(200)
        service.withIntent(ScreenCaptureService.stopIntent(app, StopReason.USER_IN_APP)).startCommand(0, 3)
        until { CaptureBus.state.value is CaptureState.Failed }
        assertEquals(CaptureState.Failed("Refused", "TOO_SHORT"), CaptureBus.state.value)
        // A refused recording is not stored as a draft, and its draft directory is removed.
        assertNull(runBlocking { drafts.get(draftId) })
        assertFalse(input.parentFile!!.exists())
    }
}
