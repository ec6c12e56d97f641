/*
 * Drives MainActivity under Robolectric against the server run by StandInRule, while Peer accounts
 * act on that server over HTTP to create chains, post, join and mark posts read. Each test signs
 * the app in through its Backend singleton and opens a chain, either from Home or by delivering a
 * route. It then works the pager, menus and chain info by test tag and text, and reads the server
 * back through the same Backend to confirm each change. Every wait goes through until, which polls
 * up to 30 seconds. Sends are run by hand with runSend, not by WorkManager's scheduling.
 */
package app.callatra.android.feature.chain

import androidx.compose.ui.test.SemanticsNodeInteraction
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
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.hasAnyAncestor
import android.content.ClipboardManager
import android.content.Intent
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.appSingleton
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.send.PostTargetSpec
import app.callatra.android.core.send.SendHandle
import app.callatra.android.core.send.SendWorker
import app.callatra.android.core.send.exportedDraft
import app.callatra.android.core.send.runSend
import app.callatra.android.core.send.testWorkManager
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.creation.SendToEntryPoint
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import dagger.hilt.EntryPoints
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chain's pager, reply and chain info from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChainTest {
    /**
     * Order 0 makes this the outer rule, so the server is running before MainActivity starts and
     * is still running after it closes.
     */
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so each peer signs up the first time a test uses it, after the rule has started the
     * server, not when the test class is constructed.
     */
    private val bob by lazy { Peer(backend.server, "bob") }
    private val ada by lazy { Peer(backend.server, "ada") }
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Fetched through a Hilt entry point on the application. It is lazy so the graph exists by the
     * time it is read, and it is the same sender whose pending sends the screens show.
     */
    private val sender by lazy { EntryPoints.get(app, SendToEntryPoint::class.java).postSender() }

    /**
     * Pulled from the app graph by its provider name, so a test can check that a discarded send's
     * draft is gone.
     */
    private val drafts: DraftStore by lazy { appSingleton("inMemoryDraftStoreProvider") }

    /** Runs the send's queued work once WorkManager holds it (the app enqueues it on the main thread, idled here). */
    private fun runQueued(sendId: String) {
        // waitForIdle lets the main thread run the app's enqueue. The poll then holds until the
        // send's unique work exists and is unfinished, and only then is the send run directly with
        // runSend.
        until { ui.waitForIdle(); WorkManager.getInstance(app).getWorkInfosForUniqueWork(SendWorker.uniqueName(sendId)).get().any { !it.state.isFinished } }
        runBlocking { runSend(app, sender, SendHandle(sendId)) }
    }

    /**
     * waitUntil throws after 30 seconds. The catch prints every root's unmerged semantics tree and
     * then rethrows the original error, so the test still fails with the same cause.
     */
    private fun until(check: () -> Boolean) = try { ui.waitUntil(30_000, check) } catch (e: Throwable) {
        // The screen as it stood, to see what it showed instead.
        println(ui.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
        throw e
    }
    private fun waitText(text: String) = until { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitTag(tag: String) = until { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    /**
     * The inverse of waitTag: it holds until no node at all carries the tag.
     */
    private fun gone(tag: String) = until { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }
    /**
     * Stricter than waitTag, because the node must be on screen. An assertIsDisplayed failure
     * counts as "not yet", and so does more than one node with the tag.
     */
    private fun shown(tag: String) = until { runCatching { ui.onNodeWithTag(tag).assertIsDisplayed() }.isSuccess }
    /** Clicks through semantics: Robolectric's small screen leaves some rows below its edge, where touches miss. */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Goes through the activity's OnBackPressedDispatcher, so any back callbacks the app
     * registered run.
     */
    private fun back() = ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Signs [p] in through the app's Backend and opens [slug] from Home. */
    private fun openFromHome(p: Peer, slug: String) {
        // The sign-in bypasses the UI, and the app shows Home on its own; the wait for the chain
        // row is what confirms Home has loaded.
        runBlocking { Peer.appBackend().signIn(p.email, Peer.PASSWORD) }
        waitTag("chain:$slug")
        ui.onNodeWithTag("chain:$slug").performClick()
    }

    @Test
    fun landsOnTheFirstUnreadPagesToTheEndAndGetsNewPostsLive() {
        val (id, slug) = bob.createChain("Trip")
        val first = bob.post(id, "one")
        ada.join(slug)
        ada.post(id, "two")
        val third = bob.post(id, "three")
        val fourth = bob.post(id, "four")
        bob.post(id, "five")
        // A post Ada reported earlier is hidden; the open position doesn't count it.
        appSingleton<Prefs>("prefsProvider").hiddenPosts.value = setOf(first)
        openFromHome(ada, slug)

        // Ada's own post is read; the first of Bob's after it is where the chain opens, under "NEW".
        shown("post:$third")
        ui.onNodeWithTag("new-divider").assertExists()
        // One swipe moves one page, from seq 3 to seq 4.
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
        // Ada has paged to seq 6, the last post, so Home drops the chain's unread badge.
        gone("unread:$slug")
    }

    @Test
    fun chainInfoRenamesSetsPoliciesMutesAddsAndRemovesMembersResetsTheLinkAndLeaves() {
        val (id, slug) = ada.createChain("Trip")
        ada.post(id)
        bob.join(slug)
        val cy = Peer(backend.server, "cyan")
        // Each side sends a request to the other, and Cyan must then appear as a target in the
        // add-members picker below.
        ada.befriend(cy)
        openFromHome(ada, slug)
        waitTag("chain-info-open")
        ui.onNodeWithTag("chain-info-open").performClick()
        waitTag("chain-info")
        // Each row is scrolled into view before it is tapped, because the screen is too short to
        // show the whole info sheet.
        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("rename"))
        ui.onNodeWithTag("rename").tap()
        ui.onNodeWithTag("rename-field").performTextClearance()
        ui.onNodeWithTag("rename-field").performTextInput("Road trip")
        ui.onNodeWithText("Save").tap()
        waitText("Road trip")

        ui.onNodeWithTag("chain-info").performScrollToNode(hasText("Who can reply"))
        // Both policy sections offer "Only members". Index 1 is taken as the reply option here,
        // and index 0 as the watch option below, which depends on the sections' order on screen.
        ui.onAllNodesWithText("Only members")[1].tap()
        waitText("Only members can reply.")
        assertEquals("members", runBlocking { Peer.appBackend().chainById(id)!!.chain.replyPolicy })

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("mute-chain"))
        ui.onNodeWithTag("mute-chain").tap()
        // Muting shows no text to wait on, so the poll asks the server instead.
        until { runBlocking { Peer.appBackend().chain(slug)!!.viewer.muted } }

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("add-members"))
        ui.onNodeWithTag("add-members").tap()
        waitTag("sendto-target:${cy.id}")
        ui.onNodeWithTag("sendto-target:${cy.id}").performClick()
        ui.onNodeWithTag("send-button").tap()
        waitText("@cyan")

        ui.onNodeWithTag("chain-info").performScrollToNode(hasText("@bob"))
        ui.onNodeWithContentDescription("Remove @bob").performClick()
        // The content description opens a confirm dialog, and its "Remove" button does the
        // removal.
        ui.onNodeWithText("Remove").tap()
        until { ui.onAllNodesWithText("@bob").fetchSemanticsNodes().isEmpty() }

        // A reset link: the old one no longer opens the chain.
        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("reset-link"))
        ui.onNodeWithTag("reset-link").tap()
        // The dialog's confirm button has the same text as the row, so excluding the row's tag
        // picks the button.
        ui.onNode(hasText("Reset link") and !hasTestTag("reset-link")).tap()
        waitText("New link made. The old one no longer works.")
        // Backend.chain returns null for the old slug once the link has been reset.
        assertEquals(null, runBlocking { Peer.appBackend().chain(slug) })
        ui.onNodeWithTag("chain-info").performScrollToNode(hasText("Who can watch"))
        ui.onAllNodesWithText("Only members")[0].tap()
        until { runBlocking { Peer.appBackend().chainById(id)!!.chain.visibility } == "private" }

        ui.onNodeWithTag("chain-info").performScrollToNode(hasTestTag("leave-chain"))
        ui.onNodeWithTag("leave-chain").tap()
        ui.onNodeWithText("Leave").tap()
        // Leaving returns to Home, recognised by its new-chain tag, and the renamed chain's row
        // goes away.
        waitTag("new-chain")
        until { ui.onAllNodesWithText("Road trip").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun postMenuCopiesAndDeletesOwnPostsAndOpensReportsAndBlocksAnAuthor() {
        val (id, slug) = bob.createChain("Trip")
        val bobs = bob.post(id)
        ada.join(slug)
        val mine = ada.post(id)
        openFromHome(ada, slug)
        shown("post:$mine")
        // Every post has a post-menu button, so the ancestor match keeps the lookup to the one
        // inside the given post.
        fun menu(post: String, item: String) {
            ui.onNode(hasTestTag("post-menu") and hasAnyAncestor(hasTestTag("post:$post"))).tap()
            ui.onNodeWithTag(item).tap()
        }

        menu(mine, "menu-copy")
        waitText("Link copied.")
        val clip = ui.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The copied text must equal the backend's share URL for this chain and post.
        assertEquals(Peer.appBackend().shareUrl(slug, mine), clip)
        menu(mine, "menu-delete")
        ui.onNodeWithText("Delete").tap()
        waitText("Deleted.")

        // Bob's post is seq 1, before Ada's, so the swipe goes down.
        ui.onNodeWithTag("chain-pager").performTouchInput { swipeDown() }
        shown("post:$bobs")
        menu(bobs, "menu-profile")
        // The profile screen replaces the chain screen, so the pager disappears until back is
        // pressed.
        gone("chain-pager")
        back()
        waitTag("chain-pager")
        menu(bobs, "menu-report")
        waitText("What's wrong with this meme?")
        back()
        waitTag("chain-pager")
        menu(bobs, "menu-block")
        ui.onNodeWithText("Block").tap()
        waitText("Blocked @bob. You won't see their memes.")
        // The server's block list for Ada must be exactly Bob.
        assertEquals(listOf("bob"), runBlocking { Peer.appBackend().blockedUsers() }.map { it.username })
    }

    @Test
    fun playsGiphyClipsWithCaptionsAndSourceAndTilesClipsThatAreGone() {
        // Only "clip1" is registered, so the post using "nope" has no clip to play and shows the
        // unavailable tile.
        backend.server.addGiphyClip("clip1", "/clips/clip1.mp4")
        val (id, slug) = bob.createChain("Trip")
        val gone = bob.post(id, clip = "nope")
        val clip = bob.post(id, caption = "when it builds")
        ada.join(slug)
        openFromHome(ada, slug)
        shown("post:$gone")
        waitTag("remote-unavailable")
        ui.onNodeWithText("This GIPHY clip can't be shown").assertExists()
        ui.onNodeWithTag("chain-pager").performTouchInput { swipeUp() }
        shown("post:$clip")
        waitTag("meme-player")
        // The caption is exposed through a content description on an inner node, so the search
        // uses the unmerged tree and a substring match.
        ui.onNodeWithContentDescription("when it builds", substring = true, useUnmergedTree = true).assertExists()
        ui.onNode(hasTestTag("giphy-attribution") and hasAnyAncestor(hasTestTag("post:$clip"))).assertExists()
        ui.onNode(hasTestTag("source-chip") and hasAnyAncestor(hasTestTag("post:$clip"))).assertExists()
    }

    @Test
    fun aWatcherJoinsFromChainInfo() {
        val (id, slug) = bob.createChain("Trip")
        bob.post(id)
        runBlocking { Peer.appBackend().signIn(ada.email, Peer.PASSWORD) }
        waitTag("new-chain")
        // Navigation runs on the UI thread. Ada is signed in but not a member, and the route opens
        // the chain the way a link would.
        ui.runOnUiThread { ui.activity.navigator.deliver(ChainRoute(slug)) }
        waitTag("chain-info-open")
        ui.onNodeWithTag("chain-info-open").performClick()
        waitTag("join")
        ui.onNodeWithTag("join").tap()
        // The mute row is taken as the sign that the screen now treats Ada as a member.
        waitTag("mute-chain")
        assertEquals(true, runBlocking { Peer.appBackend().chain(slug)!!.viewer.isMember })
    }

    @Test
    fun myLatestPostShowsSeenOnceTheOtherMembersReadIt() {
        val (id, slug) = bob.createChain("Trip")
        bob.post(id)
        ada.join(slug)
        val mine = ada.post(id)
        // Bob's read mark goes up to seq 2, which is Ada's post (Bob's is seq 1).
        bob.rpc("mark_chain_read", """{"p_chain_id":"$id","p_seq":2}""")
        openFromHome(ada, slug)
        shown("post:$mine")
        // The roster arrives after the page: "Seen" follows it.
        until { ui.onAllNodes(hasTestTag("seen") and hasAnyAncestor(hasTestTag("post:$mine"))).fetchSemanticsNodes().isNotEmpty() }
        // My next post arrives while the chain is open: all read at open, and mine is never "NEW".
        val next = ada.post(id)
        // The new post lands below the current page, so the poll swipes up on each try until the
        // pager holds it.
        until { ui.onNodeWithTag("chain-pager").performTouchInput { swipeUp() }; ui.onAllNodesWithTag("post:$next").fetchSemanticsNodes().isNotEmpty() }
        shown("post:$next")
        ui.onNodeWithTag("new-divider").assertDoesNotExist()
    }

    @Test
    fun aFailedSendIsMarkedOnHomeAndDiscardedInTheChain() {
        // Prepared before the send is queued.
        testWorkManager(app)
        val (id, slug) = ada.createChain("Trip")
        runBlocking { Peer.appBackend().signIn(ada.email, Peer.PASSWORD) }
        waitTag("chain:$slug")
        // The stand-in refuses a poster over 2 MiB, for good: the send fails with no retry.
        val (draft, post) = runBlocking {
            // 3 MiB is above the 2 MiB limit, so the poster is refused.
            val draft = exportedDraft(app, drafts, posterBytes = 3 * 1024 * 1024)
            val handle = sender.send(draft.id, listOf(PostTargetSpec(chainId = id)))
            runSend(app, sender, handle)
            // Exactly one pending send must exist for the chain. Its post id is the key for the
            // pending row in the chain.
            draft.id to sender.pendingFor(id).first().single().postId
        }
        // The failure marker sits inside the Home row, so it is looked up in the unmerged tree.
        until { ui.onAllNodesWithTag("pending-failed", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithTag("chain:$slug").performClick()
        shown("pending:$post")
        ui.onNodeWithText("Couldn't send").assertExists()
        ui.onNodeWithTag("pending-retry").assertDoesNotExist()
        ui.onNodeWithTag("pending-discard").tap()
        gone("pending:$post")
        // Discarding also deletes the exported draft from the store.
        assertEquals(null, runBlocking { drafts.get(draft) })
    }

    @Test
    fun aVideoStillBeingCheckedShowsItsTombstoneAndPlaysOnceChecked() {
        val (id, slug) = bob.createChain("Trip")
        ada.join(slug)
        // The clip is uploaded and posted but not yet probed, so it starts in the processing
        // state.
        val (post, media) = bob.hostedPost(id)
        openFromHome(ada, slug)
        shown("post:$post")
        waitTag("post-state:processing")
        ui.onNodeWithText("This video is still being checked.").assertExists()
        // Running the probe is what moves the post from its tombstone to the player.
        bob.probe(media)
        until { ui.onAllNodes(hasTestTag("meme-player") and hasAnyAncestor(hasTestTag("post:$post"))).fetchSemanticsNodes().isNotEmpty() }
        gone("post-state:processing")
    }

    @Test
    fun aQueuePostShowsItsCardWhosePlayOpensTheQueuePlayer() {
        val (id, slug) = bob.createChain("Trip")
        val post = java.util.UUID.randomUUID().toString()
        bob.rpc("create_posts", """{"p_input":{"content":{"kind":"queue","title":"Road songs","note":"for the drive",
            "items":[{"kind":"link","app_id":"web","canonical_url":"https://example.com/a"},
                     {"kind":"link","app_id":"web","canonical_url":"https://example.com/b"}]},
            "targets":[{"post_id":"$post","chain_id":"$id"}]}}""")
        ada.join(slug)
        openFromHome(ada, slug)
        waitTag("queue-card-$post")
        ui.onNodeWithText("Road songs").assertExists()
        // "2 items" counts the queue's two link items.
        ui.onNodeWithText("2 items").assertExists()
        ui.onNodeWithTag("queue-play").tap()
        // This tag shows that navigation reached QueuePlayerRoute.
        waitTag("stub-QueuePlayerRoute")
    }

    @Test
    fun sharesMyPostFromAPrivateChainAsANewLinkAndForwardsIt() {
        val (id, slug) = ada.createChain("Trip", "private")
        val post = ada.post(id, "kept")
        val (to, toSlug) = ada.createChain("Elsewhere", "private")
        // Set up after the chains are created and before any send is queued.
        testWorkManager(app)
        openFromHome(ada, slug)
        shown("post:$post")
        fun menu(item: String) {
            ui.onNode(hasTestTag("post-menu") and hasAnyAncestor(hasTestTag("post:$post"))).tap()
            ui.onNodeWithTag(item).tap()
        }

        // A private chain has no link to share: the author's post goes out as a new link chain.
        menu("menu-share")
        waitText("Sending…")
        // Sharing queues exactly one send. Its work is run once it is queued.
        runQueued(runBlocking { sender.pendingAll.first() }.single().sendId)
        waitText("Sent.")
        // Both chains Ada made are private, so the only link chain she has is the one the share
        // created.
        val linked = runBlocking { Peer.appBackend().myChains() }.chains.single { it.chain.visibility == "link" }.chain
        until { shadowOf(ui.activity).peekNextStartedActivity() != null }
        // The share starts a chooser, and the chosen intent is wrapped in its EXTRA_INTENT; the
        // text must contain the new chain's URL.
        val shared = shadowOf(ui.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Peer.appBackend().shareUrl(linked.slug)))

        menu("menu-forward")
        waitTag("sendto-target:$to")
        ui.onNodeWithTag("sendto-target:$to").tap()
        ui.onNodeWithTag("send-button").tap()
        waitText("Sending…")
        runQueued(runBlocking { sender.pendingFor(to).first() }.single().sendId)
        waitText("Sent.")
        val forwarded = runBlocking { Peer.appBackend().chainPosts(toSlug)!!.posts }.single()
        // The forwarded post is the only one in Elsewhere and keeps the top caption "kept".
        assertEquals("kept", forwarded.meme!!.captionTop)
    }
}
