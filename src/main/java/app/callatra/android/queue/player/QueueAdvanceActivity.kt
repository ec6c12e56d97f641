package app.callatra.android.queue.player

import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * Minimal Activity with no UI. It finishes immediately on launch.
 */
class QueueAdvanceActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing in onCreate skips onStart and onResume, so nothing is shown.
        finish()
    }
}
