/*
 * Exercises profile screens from MainActivity. Three rules run in order: StandInRule starts the
 * server, TwoUsers seeds bea and ada, and the compose rule then launches the app signed in as ada.
 * Tests combine UI steps through the shared await, tap and gone helpers with direct calls on
 * users.backend. Those calls both set up state and check what the UI wrote to the server. signInAs
 * swaps the session mid-test, and the running activity follows it.
 */
package app.callatra.android.feature.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.core.nav.FriendsRoute
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.feature.friends.TwoUsers
import app.callatra.android.feature.friends.await
import app.callatra.android.feature.friends.gone
import app.callatra.android.feature.friends.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profile jobs from MainActivity against the stand-in: another's profile and its actions, and editing one's own. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    /**
     * Its before() needs StandInRule's server up, and must finish before the activity starts so
     * Home opens as ada.
     */
    @get:Rule(order = 1) val users = TwoUsers()
    @get:Rule(order = 2) val ui = createAndroidComposeRule<MainActivity>()

    /**
     * Presses back through the activity's dispatcher on its own thread.
     */
    private fun back() = ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun viewAProfileBlockUnblockAndShareMine() {
        // Reaches bea's profile through Friends, the Find tab and a username search.
        ui.tap("open-friends")
        ui.tap("tab-find")
        ui.await(tag = "search-users").performTextInput("bea")
        ui.tap("person:bea")
        ui.tap("add-friend")
        ui.await("Friend request sent.")
        // No picture: the avatar falls back to the initial.
        ui.await("B")
        ui.tap("profile-menu")
        ui.tap("block-button")
        ui.await("Block @bea?")
        ui.await("Block").performClick()
        ui.await("You blocked @bea.")
        // The server's block list must hold exactly bea.
        assertEquals(listOf("bea"), runBlocking { users.backend.blockedUsers() }.map { it.username })
        ui.tap("unblock")
        // The add-friend button returns once bea is unblocked.
        ui.tap("add-friend")
        assertTrue(runBlocking { users.backend.blockedUsers() }.isEmpty())

        // The first press leaves bea's profile and the second leaves Friends, back to Home.
        back(); back()
        ui.tap("open-profile")
        ui.await("You")
        ui.await("Share my profile").performClick()
        // Sharing starts a chooser whose EXTRA_INTENT carries the send intent with the text.
        val sent = shadowOf(ui.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Add me on CallaTra: ${users.backend.profileUrl("ada")}", sent.getStringExtra(Intent.EXTRA_TEXT))
        ui.tap("settings-button")
        ui.await("Push notifications")
    }

    @Test
    fun editNameUsernameAndClearAvatar() {
        // Ada's id is read while she is signed in. Ada sends a request, bea accepts it, and ada
        // signs back in, so bea later has ada as a friend.
        val ada = runBlocking { users.backend.userId!! }
        runBlocking { users.backend.sendFriendRequest(users.idOf("bea")) }
        users.signInAs("bea")
        runBlocking { users.backend.respondFriendRequest(ada, true) }
        users.signInAs("ada")
        runBlocking {
            // An avatar stored under ada's id folder is set on her profile, so the edit screen
            // offers Remove.
            users.backend.uploadAvatar("$ada/a.jpg", byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()))
            users.backend.updateProfile(avatarPath = "$ada/a.jpg")
        }

        ui.tap("open-profile")
        ui.tap("edit-profile")
        ui.await("Remove").performClick()
        ui.await("Change photo")
        // The Remove button disappears once the photo is cleared.
        ui.gone("Remove")
        assertNull(runBlocking { users.backend.me() }.profile.avatarPath)

        ui.await(tag = "display-name").performTextReplacement("Ada L")
        ui.await(tag = "username").performTextReplacement("bea")
        // Taking bea's username shows the same message the app derives from the username_taken
        // domain error.
        ui.await(AppError.Domain("username_taken").userMessage())
        ui.tap("save")
        ui.await(tag = "username").performTextReplacement("ada_l")
        ui.tap("save")
        // A successful save returns to the profile, where the edit-profile button shows again.
        ui.await(tag = "edit-profile")
        back()
        // Home's profile link follows the new username.
        ui.tap("open-profile")
        ui.await("@ada_l")
        ui.await("ADA L")

        users.signInAs("bea")
        // Navigates straight to Friends as bea. Ada must appear there under her new username and
        // display name.
        ui.activity.navigator.deliver(FriendsRoute)
        ui.await(tag = "person:ada_l")
        ui.await("Ada L")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickAnAvatar() {
        // Native ImageDecoder reads the picked file's descriptor by reflection: surefire's argLine opens java.io.
        val ada = runBlocking { users.backend.userId!! }
        ui.tap("open-profile")
        ui.tap("edit-profile")
        // A picked 600x400 picture is cropped square and stored under the user's folder.
        val pick = File(ui.activity.cacheDir, "pick.png")
        pick.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ui.await("Change photo").performClick()
        // The photo picker's launch is captured as a started-for-result intent. receiveResult then
        // hands back the file URI as the picked result.
        val picker = shadowOf(ui.activity).nextStartedActivityForResult
        shadowOf(ui.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pick)))
        ui.await("Remove")
        // The stored path is ada's id, a slash, a 36-character name of hex digits and dashes, then
        // .jpg.
        assertTrue(runBlocking { users.backend.me() }.profile.avatarPath!!.matches(Regex("$ada/[0-9a-f-]{36}\\.jpg")))
    }
}
