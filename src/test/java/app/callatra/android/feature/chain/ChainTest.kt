package app.callatra.android.feature.chain

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeUp
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.core.nav.ChainRoute
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chain's pager, reply and chain info from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChainTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private val bob by lazy { Peer(backend.server, "bob") }
    private val ada by lazy { Peer(backend.server, "ada") }

    private fun until(check: () -> Boolean) = try { ui.waitUntil(30_000, check) } catch (e: Throwable) {
        // The screen as it stood, to see what it showed instead.
        println(ui.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
        throw e
    }
    private fun waitText(text: String) = until { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitTag(tag: String) = until { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(tag: String) = until { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }
    private fun shown(tag: String) = until { runCatching { ui.onNodeWithTag(tag).assertIsDisplayed() }.isSuccess }
    private fun back() = ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Signs [p] in through the app's Backend and opens [slug] from Home. */
    private fun openFromHome(p: Peer, slug: String) {
        runBlocking { Peer.appBackend().signIn(p.email, Peer.PASSWORD) }
        waitTag("chain:$slug")
        ui.onNodeWithTag("chain:$slug").performClick()
    }

    @Test
    fun landsOnTheFirstUnreadPagesToTheEndAndGetsNewPostsLive() {
        val (id, slug) = bob.createChain("Trip")
        bob.post(id, "one")
        ada.join(slug)
        ada.post(id, "two")
        val third = bob.post(id, "three")
        val fourth = bob.post(id, "four")
        bob.post(id, "five")
        openFromHome(ada, slug)

        // Ada's own post is read; the first of Bob's after it is where the chain opens, under "NEW".
        shown("post:$third")
        ui.onNodeWithTag("new-divider").assertExists()
        ui.onNodeWithTag("chain-pager").performTouchInput { swipeUp() }
        shown("post:$fourth")

        // Bob's next post arrives while Ada watches, above the bottom: the pill leads to it.
        val sixth = bob.post(id, "six")
        waitText("1 new")
        ui.onNodeWithTag("new-below").performClick()
        shown("post:$sixth")
        // Everything seen: back on Home the chain has no unread count.
        back()
        waitTag("chain:$slug")
        gone("unread:$slug")
    }

    @Test
    fun replySignedOutGoesThroughSignInToTheComposer() {
        val (id, slug) = bob.createChain("Trip")
        bob.post(id)
        val email = ada.email
        // A session another run left in storage would make this viewer signed in.
        runBlocking { Peer.appBackend().signOut() }
        waitTag("submit")
        ui.runOnUiThread { ui.activity.navigator.deliver(ChainRoute(slug)) }
        waitTag("reply")
        ui.onNodeWithTag("reply").performClick()
        waitTag("toggle-mode")
        ui.waitForIdle()
        waitText("Create your account")
        ui.onNodeWithTag("toggle-mode").performClick()
        waitText("Welcome back")
        ui.onNodeWithTag("email").performTextInput(email)
        ui.onNodeWithTag("password").performTextInput(Peer.PASSWORD)
        ui.onNodeWithTag("submit").performClick()
        waitTag("stub-PickSourceRoute")
    }

    @Test
    fun chainInfoRenamesMutesAddsAndRemovesMembersResetsTheLinkAndLeaves() {
        val (id, slug) = ada.createChain("Trip")
        ada.post(id)
        bob.join(slug)
        val cy = Peer(backend.server, "cyan")
        ada.befriend(cy)
        openFromHome(ada, slug)
        waitTag("chain-info-open")
        ui.onNodeWithTag("chain-info-open").performClick()
        waitTag("chain-info")
        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("rename"))
        ui.onNodeWithTag("rename").performClick()
        ui.onNodeWithTag("rename-field").performTextClearance()
        ui.onNodeWithTag("rename-field").performTextInput("Road trip")
        ui.onNodeWithText("Save").performClick()
        waitText("Road trip")

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("mute-chain"))
        ui.onNodeWithTag("mute-chain").performClick()
        until { runBlocking { Peer.appBackend().chain(slug)!!.viewer.muted } }

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("add-members"))
        ui.onNodeWithTag("add-members").performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
        waitTag("sendto-target:${cy.id}")
        ui.onNodeWithTag("sendto-target:${cy.id}").performClick()
        ui.onNodeWithTag("send-button").performClick()
        waitText("@cyan")

        ui.onNodeWithTag("chain-info").performScrollToNode(hasText("@bob"))
        ui.onNodeWithContentDescription("Remove @bob").performClick()
        ui.onNodeWithText("Remove").performClick()
        until { ui.onAllNodesWithText("@bob").fetchSemanticsNodes().isEmpty() }

        // A reset link: the old one no longer opens the chain.
        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("reset-link"))
        ui.onNodeWithTag("reset-link").performClick()
        ui.onNode(hasText("Reset link") and !hasTestTag("reset-link")).performClick()
        until { runBlocking { Peer.appBackend().chain(slug) } == null }

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("leave-chain"))
        ui.onNodeWithTag("leave-chain").performClick()
        ui.onNodeWithText("Leave").performClick()
        waitTag("new-chain")
        until { ui.onAllNodesWithText("Road trip").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun ownerDeletesTheChainAfterTypingDelete() {
        val (id, slug) = ada.createChain("Gone")
        ada.post(id)
        openFromHome(ada, slug)
        waitTag("chain-info-open")
        ui.onNodeWithTag("chain-info-open").performClick()
        waitTag("chain-info")
        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("delete-chain"))
        ui.onNodeWithTag("delete-chain").performClick()
        ui.onNodeWithTag("type-to-confirm").performTextInput("DELETE")
        ui.onNode(hasText("Delete chain") and !hasTestTag("delete-chain")).performClick()
        waitTag("new-chain")
        gone("chain:$slug")
        until { runBlocking { Peer.appBackend().chain(slug) } == null }
    }
}
