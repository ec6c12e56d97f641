package app.callatra.android.capture

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.callatra.android.MainActivity

/**
 * Trampoline that forwards a stop reason to ScreenCaptureService and hands a finished recording's
 * draft to [MainActivity] (which opens it under [EXTRA_DRAFT_ID]), then finishes.
 */
internal class RecordingDoneActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reason = intent.getStringExtra(EXTRA_STOP_REASON)?.let {
            runCatching { StopReason.valueOf(it) }.getOrNull()
        }
        // The savedInstanceState check keeps a recreated activity from sending the stop twice; an
        // unknown reason sends no stop.
        if (reason != null && savedInstanceState == null) {
            startService(ScreenCaptureService.stopIntent(this, reason))
        }
        val draftId = intent.getStringExtra(EXTRA_DRAFT_ID)
        if (draftId != null && savedInstanceState == null) {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(EXTRA_DRAFT_ID, draftId))
        }
        finish()
    }
    companion object {
        const val EXTRA_STOP_REASON = "stop_reason"
        const val EXTRA_DRAFT_ID = "draft_id"
    }
}
