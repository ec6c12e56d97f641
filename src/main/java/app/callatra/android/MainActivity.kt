package app.callatra.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.callatra.android.capture.RecordingDoneActivity
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.nav.AppRoot
import app.callatra.android.core.nav.AppViewModel
import app.callatra.android.core.nav.CaptureFromLinkRoute
import app.callatra.android.core.nav.DeepLink
import app.callatra.android.core.nav.DeepLinkHosts
import app.callatra.android.core.nav.DeepLinkParser
import app.callatra.android.core.nav.EditorRoute
import app.callatra.android.core.nav.Navigator
import app.callatra.android.core.nav.PendingAuthStore
import app.callatra.android.core.nav.PendingShare
import app.callatra.android.core.nav.PendingShareStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The one screen: [AppRoot] under the gate. Every way into the app lands here — launcher, deep links
 * and notification taps (VIEW), shares handed on by the share receiver, finished recordings — and is
 * turned into a route for the [Navigator], which the current gate's graph picks up.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var shares: PendingShareStore
    @Inject lateinit var pendingAuth: PendingAuthStore
    @Inject lateinit var config: McConfig

    /** The same instance AppRoot gets from hiltViewModel(): both use this activity's store. */
    private val app: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppRoot(navigator) }
        // A recreated activity has handled its intent already.
        if (savedInstanceState == null) handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // No setIntent: nothing reads a later intent back, and test hosts (ActivityScenario) know the activity by
        // its launch intent, ignoring its lifecycle once that changes.
        handle(intent)
    }

    private fun handle(intent: Intent) {
        when {
            intent.action == PendingShareStore.ACTION_HANDLE_SHARE -> {
                // The nonce resolves once; a replayed intent finds nothing.
                val share = shares.take(intent.getStringExtra(PendingShareStore.EXTRA_NONCE)) as? PendingShare.Text
                share?.let { navigator.deliver(CaptureFromLinkRoute(it.text, it.viaPackage, it.shortcutChainId)) }
            }
            intent.hasExtra(RecordingDoneActivity.EXTRA_DRAFT_ID) ->
                navigator.deliver(EditorRoute(intent.getStringExtra(RecordingDoneActivity.EXTRA_DRAFT_ID)!!))
            intent.action == Intent.ACTION_VIEW -> open(intent.dataString ?: return)
        }
    }

    private fun open(uri: String) {
        val link = DeepLinkParser.parse(
            uri = uri,
            hosts = DeepLinkHosts(config.appLinkHost, config.webBaseUrl),
            env = config.env,
            debug = config.debug,
            pendingAuthAtMs = pendingAuth.begunAt,
        )
        when (link) {
            is DeepLink.Open -> navigator.deliver(link.route)
            is DeepLink.AuthCallback -> app.handleAuthCallback(link.code, link.recovery)
            // Not ours: hand it to whatever handles it outside the app.
            is DeepLink.External -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)).addCategory(Intent.CATEGORY_BROWSABLE))
            } catch (_: ActivityNotFoundException) {
            }
            // Rejected and unhandled links leave the app where it is.
            is DeepLink.Rejected, null -> Unit
        }
    }
}
