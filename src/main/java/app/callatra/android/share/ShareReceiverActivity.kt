package app.callatra.android.share

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.callatra.android.MainActivity
import app.callatra.android.core.nav.PendingShare
import app.callatra.android.core.nav.PendingShareStore
import app.callatra.android.core.send.SharingShortcuts
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Share-target activity with no UI. It finishes immediately on launch so it never stays in
 * the back stack.
 */
class ShareReceiverActivity : ComponentActivity() {
    /** Reaches the singleton store without making this activity a Hilt entry point. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ShareEntryPoint {
        fun pendingShares(): PendingShareStore
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (savedInstanceState == null && intent.action == Intent.ACTION_SEND && !text.isNullOrBlank()) {
            // Only a nonce crosses to MainActivity; the text waits in memory, through sign-in if needed.
            val nonce = EntryPoints.get(applicationContext, ShareEntryPoint::class.java).pendingShares().put(
                PendingShare.Text(
                    text = text,
                    viaPackage = referrer?.takeIf { it.scheme == "android-app" }?.host,
                    // A Direct Share shortcut names its chain as "chain:<chainId>".
                    shortcutChainId = intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID)
                        ?.removePrefix(SharingShortcuts.shortcutId("")),
                ),
            )
            startActivity(
                Intent(this, MainActivity::class.java)
                    .setAction(PendingShareStore.ACTION_HANDLE_SHARE)
                    .putExtra(PendingShareStore.EXTRA_NONCE, nonce)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
        }
        // Finishing in onCreate skips onStart and onResume, so nothing is drawn.
        finish()
    }
}
