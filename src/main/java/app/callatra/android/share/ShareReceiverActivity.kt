package app.callatra.android.share

import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * Share-target activity with no UI. It finishes immediately on launch so it never stays in
 * the back stack.
 */
class ShareReceiverActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing in onCreate skips onStart and onResume, so nothing is drawn.
        finish()
    }
}
