package app.callatra.android.capture

import android.os.Bundle
import androidx.activity.ComponentActivity

/** Trampoline that forwards a stop reason to ScreenCaptureService, then finishes. */
internal class RecordingDoneActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reason = intent.getStringExtra(EXTRA_STOP_REASON)?.let {
            runCatching { StopReason.valueOf(it) }.getOrNull()
        }
        // The savedInstanceState check keeps a recreated activity from sending the stop twice; an
        // unknown reason just finishes.
        if (reason != null && savedInstanceState == null) {
            startService(ScreenCaptureService.stopIntent(this, reason))
        }
        finish()
    }
    companion object {
        const val EXTRA_STOP_REASON = "stop_reason"
        const val EXTRA_DRAFT_ID = "draft_id"
    }
}
