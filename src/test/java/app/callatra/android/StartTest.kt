/*
 * Drives MainActivity under Robolectric through four starts: with no session, with a backend whose
 * settings are blank, with a chain link arriving while signed out, and with text shared from
 * another app. Each test waits on text or test tags in the Compose tree rather than on fixed
 * delays. The link and share cases reach the running activity through the deliver extension at the
 * end of the file.
 */
package app.callatra.android

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.supabase.SupabaseFactory
import app.callatra.android.core.nav.AppRoot
import app.callatra.android.core.nav.AppViewModel
import app.callatra.android.core.nav.PendingShareStore
import app.callatra.android.feature.chain.Peer
import app.callatra.android.share.ShareReceiverActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start from MainActivity: its gates, a link in while signed out, a share in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree for up to 20 seconds until a node carries the text or tag;
     * waitUntil fails the test on timeout, so these helpers also act as assertions.
     */
    private fun waitText(text: String) = ui.waitUntil(20_000) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitTag(tag: String) = ui.waitUntil(20_000) { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun deliver(intent: Intent) = ui.deliver(intent)

    @Test
    fun signedOutGateShowsTheAuthScreen() {
        waitText("Create your account")
        ui.onNodeWithText("Reply to anything with a meme.").assertExists()
    }

    @Test
    fun aBuildWithNoBackendSettingsSaysSo() {
        // The gate as a build with empty backend settings sees it: AppRoot over a view model whose Backend has a blank McConfig.
        val config = McConfig(env = "local", debug = true, supabaseUrl = "", supabaseKey = "", appLinkHost = "", webBaseUrl = "")
        val events = AppEvents()
        val blank = Backend(SupabaseFactory(config), Json, config, events)
        // onActivity runs on the main thread. setContent replaces the tree MainActivity built but
        // reuses its own pendingAuth and navigator, so only the Backend differs from a normal
        // start.
        ui.activityRule.scenario.onActivity { a ->
            val vm = AppViewModel(
                blank, appSingleton("cacheStoreProvider"), appSingleton("accountManagerProvider"), appSingleton("inboxSyncProvider"),
                appSingleton("firebaseBootstrapProvider"), a.pendingAuth, a.navigator, events,
            )
            a.setContent { AppRoot(a.navigator, vm) }
        }
        waitText("This build isn't connected to a server.")
        ui.onNodeWithText("Run pnpm env:sync, then rebuild the app.").assertExists()
    }

    @Test
    fun aChainLinkOpensTheChainWhileSignedOut() {
        val (_, slug) = Peer(backend.server, "bob").createChain("Trip")
        waitText("Create your account")
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse("callatra://c/$slug")))
        waitText("Trip")
    }

    @Test
    fun sharedTextReachesCaptureFromLink() {
        val ada = Peer(backend.server, "ada")
        runBlocking { Peer.appBackend().signIn(ada.email, Peer.PASSWORD) }
        // Waiting for the new-chain tag confirms that MainActivity has moved past the signed-out
        // gate before the share comes in.
        waitTag("new-chain")
        Robolectric.buildActivity(
            ShareReceiverActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/v/1"),
        ).create()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // ShareReceiverActivity forwards the share by starting an activity. The test drains the
        // recorded starts until one carries the share-handling action and delivers that intent to
        // MainActivity; if none does, the sequence ends at null and first throws.
        deliver(generateSequence { app.nextStartedActivity }.first { it.action == PendingShareStore.ACTION_HANDLE_SHARE })
        waitTag("stub-CaptureFromLinkRoute")
    }
}

/** Hands MainActivity an intent the way the OS does for a running singleTask activity (deep links, shares). */
internal fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.deliver(intent: Intent) =
    activityRule.scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
