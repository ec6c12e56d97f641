package app.callatra.android.capture

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.callatra.android.R
import org.json.JSONObject

/**
 * The capture's notifications: the ongoing one of the foreground service (with its Stop action)
 * and the one posted when the system ended a recording.
 */
object CaptureNotifications {
  const val CHANNEL_ACTIVE = "capture"
  const val CHANNEL_DONE = "capture_done"

  /** Creates both channels; existing ones keep the importance the user chose. */
  fun ensure(ctx: Context) {
    val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
    nm.createNotificationChannels(
      listOf(
        NotificationChannel(CHANNEL_ACTIVE, "Screen recording", NotificationManager.IMPORTANCE_LOW),
        NotificationChannel(CHANNEL_DONE, "Finished recordings", NotificationManager.IMPORTANCE_DEFAULT),
      ),
    )
  }

  /**
   * The ongoing notification. Stop goes through [RecordingDoneActivity] (a notification may not
   * start a service as a trampoline), carrying the draft while recording so the activity can open
   * it. Swiping it away reposts it via [ScreenCaptureService.ACTION_REPOST].
   */
  fun active(ctx: Context, recording: Boolean, startedWallMs: Long): Notification {
    val stop = Intent(ctx, RecordingDoneActivity::class.java)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(RecordingDoneActivity.EXTRA_STOP_REASON, StopReason.USER_NOTIFICATION.name)
    if (recording) {
      (CaptureBus.state.value as? CaptureState.Recording)?.let {
        stop.putExtra(RecordingDoneActivity.EXTRA_DRAFT_ID, it.draftId)
      }
    }
    val repost = Intent(ctx, ScreenCaptureService::class.java).setAction(ScreenCaptureService.ACTION_REPOST)
    val b = NotificationCompat.Builder(ctx, CHANNEL_ACTIVE)
      .setSmallIcon(R.drawable.ic_launcher_foreground)
      .setContentTitle(if (recording) "Recording your screen" else "Ready to record")
      .setContentText(if (recording) "Tap Stop when you have your clip" else "Tap the record button to start")
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setCategory(NotificationCompat.CATEGORY_SERVICE)
      .addAction(0, "Stop", PendingIntent.getActivity(ctx, REQ_STOP, stop, FLAGS))
      .setDeleteIntent(PendingIntent.getService(ctx, REQ_REPOST, repost, FLAGS))
    if (recording) b.setWhen(startedWallMs).setShowWhen(true).setUsesChronometer(true)
    return b.build()
  }

  /**
   * Posted when the system ended the recording (see [StopReason.systemInitiated]); a tap opens the
   * draft named in [ScreenCaptureService.lastDoneFile].
   */
  fun done(ctx: Context): Notification {
    val draftId = runCatching {
      JSONObject(ScreenCaptureService.lastDoneFile(ctx).readText()).optString("draftId").ifBlank { null }
    }.getOrNull()
    val open = Intent(ctx, RecordingDoneActivity::class.java)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(RecordingDoneActivity.EXTRA_DRAFT_ID, draftId)
    return NotificationCompat.Builder(ctx, CHANNEL_DONE)
      .setSmallIcon(R.drawable.ic_launcher_foreground)
      .setContentTitle("Recording saved")
      .setContentText("Tap to turn it into a meme")
      .setAutoCancel(true)
      .setContentIntent(PendingIntent.getActivity(ctx, REQ_OPEN, open, FLAGS))
      .build()
  }

  private const val REQ_STOP = 1
  private const val REQ_REPOST = 2
  private const val REQ_OPEN = 3
  private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
}
