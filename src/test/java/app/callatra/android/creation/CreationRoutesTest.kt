package app.callatra.android.creation

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.appSingleton
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.nav.SendToRoute
import app.callatra.android.core.send.PendingPost
import app.callatra.android.core.send.SendHandle
import app.callatra.android.core.send.SendState
import app.callatra.android.core.send.exportedDraft
import app.callatra.android.core.send.runSend
import app.callatra.android.core.send.testWorkManager
import app.callatra.android.feature.chain.Peer
import dagger.hilt.EntryPoints
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The send-to route from MainActivity: the draft goes to the targets picked, then the route pops. The v2 rule runs
 * effects on the test's main-thread dispatcher as the app's main dispatcher would (v1's unconfined one resumed the
 * route's coroutine on Room's thread, where popping the back stack is refused).
 */
@RunWith(RobolectricTestRunner::class)
class SendToRouteTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val drafts: DraftStore by lazy { appSingleton("inMemoryDraftStoreProvider") }

    private fun waitTag(tag: String) = ui.waitUntil(20_000) { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theDraftIsSentToThePickedChains() {
        // Done before the route can enqueue any send work.
        testWorkManager(app)
        val ada = Peer(backend.server, "ada")
        // The picker lists the newest chain first.
        val (other, _) = ada.createChain("Other")
        // Other is created first, so Memes is the newest and listed first; Other is the control
        // that must end with no pending send.
        val (memes, slug) = ada.createChain("Memes")
        runBlocking { Peer.appBackend().signIn(ada.email, Peer.PASSWORD) }
        // Waiting for the chain's tag on Home confirms the sign-in has taken effect in the UI.
        waitTag("chain:$slug")
        val draft = runBlocking { exportedDraft(app, drafts) }
        // The navigator's back stack is changed on the UI thread.
        ui.runOnUiThread { ui.activity.navigator.deliver(SendToRoute(draft.id)) }

        waitTag("sendto-target:$memes")
        ui.onNodeWithTag("sendto-target:$memes").performClick()
        ui.onNodeWithTag("send-button").performClick()
        // The route's stub tag disappearing means the route has popped after the send was queued.
        ui.waitUntil(20_000) { ui.onAllNodesWithTag("stub-SendToRoute").fetchSemanticsNodes().isEmpty() }

        val sender = EntryPoints.get(app, SendToEntryPoint::class.java).postSender()
        // single() checks that the send queued exactly one row for Memes.
        val pending: PendingPost = runBlocking { sender.pendingFor(memes).first().single() }
        assertEquals(draft.id, pending.draftId)
        // The UI only queues the send; its work runs here, from a handle rebuilt from the row's
        // sendId.
        val sent = runBlocking { runSend(app, sender, SendHandle(pending.sendId)) }
        assertTrue("$sent", sent is SendState.Sent)
        val posts = runBlocking { Peer.appBackend().chainPosts(slug)!!.posts }
        assertEquals(listOf(pending.postId), posts.map { it.id })
        // No row was queued for the chain that was not picked.
        assertTrue(runBlocking { sender.pendingFor(other).first() }.isEmpty())
    }
}

/** A queue link opens the queue player's route (a stub screen). */
@RunWith(RobolectricTestRunner::class)
class QueueLinkTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    @Test
    fun aQueueLinkOpensThePlayerStub() {
        val ada = Peer(backend.server, "ada")
        runBlocking { Peer.appBackend().signIn(ada.email, Peer.PASSWORD) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // setClass aims the VIEW intent straight at MainActivity; the last path segment is a fresh
        // UUID on each run.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("callatra://queue/AbCdEfGh2345/${UUID.randomUUID()}"))
            .setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            // Wait for the stub's tag first; its visible text is then checked as the route's name.
            ui.waitUntil(20_000) { ui.onAllNodesWithTag("stub-QueuePlayerRoute").fetchSemanticsNodes().isNotEmpty() }
            ui.onNodeWithText("QueuePlayerRoute").assertExists()
        }
    }
}
