/*
 * Drives the Friends screen in MainActivity against the server from StandInRule. TwoUsers switches
 * which account the app's backend is signed in as between steps. Each test sets up requests
 * directly through users.backend, works the screen by text and tag, then reads the result back
 * from the backend.
 */
package app.callatra.android.feature.friends

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.core.nav.FriendsRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Friends jobs from MainActivity against the stand-in: find and add, cancel, accept, both lists, send meme. */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    /**
     * Between the server and the activity in rule order, so both accounts exist before the app
     * starts.
     */
    @get:Rule(order = 1) val users = TwoUsers()
    @get:Rule(order = 2) val ui = createAndroidComposeRule<MainActivity>()

    @Test
    fun declineThenSearchAddAndCancelRequest() {
        // Read before any switch, this is the id of the account signed in at the start, used as
        // Ada's.
        val ada = runBlocking { users.backend.userId!! }
        users.signInAs("bea")
        runBlocking { users.backend.sendFriendRequest(ada) }
        users.signInAs("ada")
        ui.tap("open-friends")
        ui.await("Incoming")
        // Clicked through semantics, so it still works when the button lies outside the visible
        // area.
        ui.await("Decline").performSemanticsAction(SemanticsActions.OnClick)
        ui.await("No requests")
        assertTrue(runBlocking { users.backend.friends() }.incoming.isEmpty())
        ui.tap("tab-find")
        ui.await(tag = "search-users").performTextInput("be")
        // With only "be" typed, two characters, the screen shows its minimum-length hint instead
        // of running a search.
        ui.await("Type at least 3 characters.")
        // The text is appended, making "bea", which is long enough to search.
        ui.await(tag = "search-users").performTextInput("a")
        ui.tap("add:bea")
        // Once sent, the add button becomes a disabled "Requested".
        ui.await("Requested").assertIsNotEnabled()
        ui.await("Request sent to @bea.")
        ui.tap("tab-requests")
        ui.await("Sent")
        ui.await("Cancel").performSemanticsAction(SemanticsActions.OnClick)
        ui.await("Request cancelled.")
        ui.await("No requests")
        assertEquals(0, runBlocking { users.backend.friends() }.outgoing.size)
    }

    @Test
    fun acceptRequestThenBothListEachOtherAndSendMeme() {
        // Looked up while Ada is signed in, so the request below goes from Ada to Bea.
        val bea = users.idOf("bea")
        runBlocking { users.backend.sendFriendRequest(bea) }
        users.signInAs("bea")
        ui.tap("open-friends")
        // With requests pending and no friends yet, the screen opens on Requests.
        ui.await("Incoming")
        ui.tap("accept:ada")
        ui.await("You and @ada are friends now.")
        ui.tap("tab-friends")
        ui.await(tag = "send-meme:ada")

        users.signInAs("ada")
        // The switch skipped the app's own sign-out, which clears the back stack: open Friends as a link does.
        ui.activity.navigator.deliver(FriendsRoute)
        ui.tap("send-meme:bea")
        // The direct chain opens.
        ui.await("No memes yet")
        // Opening the direct chain made exactly one server call with "direct" in its name.
        assertEquals(1, standIn.server.rpcLog.count { it.name.contains("direct") })
    }
}
