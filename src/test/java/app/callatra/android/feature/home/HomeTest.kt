/*
 * Drives MainActivity through Home under Robolectric. Each test seeds users, chains, posts and
 * requests as Peer clients of StandInRule's server, then signs the app's own Backend in and checks
 * the tags and texts Home renders. The rules run in order: StandInRule (order 0) is set up before
 * the compose rule (order 1) launches MainActivity, so the activity starts against that server.
 * The app follows the session change asynchronously, so each check after sign-in starts with a
 * 20-second wait for a node rather than an immediate assertion.
 */
package app.callatra.android.feature.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.feature.chain.Peer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home and Create chain from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the composed tree until at least one node shows the text; after 20 seconds waitUntil
     * throws and the test fails.
     */
    private fun waitText(text: String) =
        ui.waitUntil(20_000) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitTag(tag: String) =
        ui.waitUntil(20_000) { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Signs in through the Backend that Peer.appBackend() returns, not through the sign-in screen,
     * so the UI only has to react to the new session.
     */
    private fun signIn(p: Peer) = runBlocking { Peer.appBackend().signIn(p.email, Peer.PASSWORD) }

    @Test
    fun listsMyChainsWithUnreadCountsAndFriendBadgeAndOpensAPastedLink() {
        // Bob owns two chains with 3 and 2 posts, and ada joins both, so both list as hers with
        // unread counts. Cyan's request leaves ada one pending friend request.
        val bob = Peer(backend.server, "bob")
        val ada = Peer(backend.server, "ada")
        val (trip, tripSlug) = bob.createChain("Trip")
        val (work, workSlug) = bob.createChain("Work")
        repeat(3) { bob.post(trip) }
        repeat(2) { bob.post(work) }
        ada.join(tripSlug)
        ada.join(workSlug)
        Peer(backend.server, "cyan").rpc("send_friend_request", """{"p_user_id":"${ada.id}"}""")
        signIn(ada)

        waitText("Trip")
        ui.onNodeWithText("Work").assertExists()
        // The tag is looked up in the unmerged tree, where a child's tag inside a merged row node
        // can still be found.
        ui.onNodeWithTag("unread:$tripSlug", useUnmergedTree = true).assertExists()
        // The 3 and 2 are bob's posts from repeat(3) and repeat(2), all unread by ada.
        ui.onNodeWithText("3").assertExists()
        ui.onNodeWithText("2").assertExists()
        // The friend-request badge sits on the way to Friends.
        waitText("1")
        ui.onNodeWithTag("open-friends").performClick()
        // Once open-friends is gone, Friends has replaced Home, so the back press below returns to
        // Home.
        ui.waitUntil(20_000) { ui.onAllNodesWithTag("open-friends").fetchSemanticsNodes().isEmpty() }
        ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        // Not a link: refused in place. A pasted share link opens its chain.
        waitTag("open-link-field")
        ui.onNodeWithTag("open-link-field").performTextInput("hello")
        ui.onNodeWithTag("open-link").performClick()
        waitText("That's not a chain link.")
        // The refused text is still in the field, matched here by tag and text together.
        ui.onNode(hasTestTag("open-link-field") and hasText("hello")).assertExists()
        ui.onNodeWithTag("open-link-field").performTextClearance()
        // shareUrl builds the chain link in the app's own share format for workSlug.
        ui.onNodeWithTag("open-link-field").performTextInput(Peer.appBackend().shareUrl(workSlug))
        ui.onNodeWithTag("open-link").performClick()
        // The chain-pager tag shows that the chain screen opened.
        waitTag("chain-pager")
    }

    @Test
    fun createsAChainThatOpensAndShowsOnHome() {
        val ada = Peer(backend.server, "ada")
        // Ada befriends cyan first, so cyan is offered as a member on the create screen.
        ada.befriend(Peer(backend.server, "cyan"))
        signIn(ada)
        waitTag("new-chain")
        ui.onNodeWithTag("new-chain").performClick()
        waitTag("create-chain")
        // An empty title is refused before any call.
        ui.onNodeWithTag("create-chain").performClick()
        waitText("Give your chain a name.")
        ui.onNodeWithTag("chain-title").performTextInput("Road trip")
        // The error clears as soon as text is typed, without pressing create again.
        ui.onNodeWithText("Give your chain a name.").assertDoesNotExist()
        ui.onNodeWithTag("visibility-link").performClick()
        ui.onNodeWithTag("reply-members").performClick()
        // Scrolls the list that has a scroll-to-index action until member:cyan is composed. The
        // click then goes through its semantics action.
        ui.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("member:cyan"))
        ui.onNodeWithTag("member:cyan").performSemanticsAction(SemanticsActions.OnClick)
        ui.onNodeWithTag("create-chain").performClick()
        waitText("No memes yet")
        val made = runBlocking { Peer.appBackend().myChains() }.chains.single().chain
        // Visibility "link" and reply policy "members" come from the two toggles tapped. The count
        // of 2 is ada plus cyan.
        assertEquals(listOf("Road trip", "link", "members", 2), listOf(made.title, made.visibility, made.replyPolicy, made.memberCount))
        // Back from the new chain goes to Home, not to the create screen.
        ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitTag("chain:${made.slug}")
        ui.onNodeWithText("Road trip").assertExists()
    }

    @Test
    fun reachingTheEndOfTheListLoadsTheNextPage() {
        val ada = Peer(backend.server, "ada")
        // Creates PAGE + 2 chains, so two of them fall past the first page.
        val slugs = (1..HomeViewModel.PAGE + 2).map { ada.createChain("Chain $it").second }
        signIn(ada)
        // The newest chain is created last and shows first.
        waitTag("chain:${slugs.last()}")
        // The oldest chains are on the second page, fetched once the list's end shows.
        ui.onNodeWithTag("chains").performScrollToIndex(HomeViewModel.PAGE)
        // performScrollToNode throws while the oldest chain's node does not exist yet. runCatching
        // turns that into false, so the wait repeats the scroll until the second page has loaded.
        ui.waitUntil(20_000) {
            runCatching { ui.onNodeWithTag("chains").performScrollToNode(hasTestTag("chain:${slugs.first()}")) }.isSuccess
        }
    }
}
