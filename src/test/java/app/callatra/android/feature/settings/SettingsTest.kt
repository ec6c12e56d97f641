/*
 * Settings flows from MainActivity, with the same rule order as the profile tests, so ada is
 * signed in before launch. openSettings goes from Home through the profile screen to settings.
 * Tests seed state through users.backend or straight into the app's database, then drive the
 * screens and check the result back on the server. Two tests change the server's
 * reauthWindowSeconds or outbox contents first, so the confirm dialogs take their harder paths.
 */
package app.callatra.android.feature.settings

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.MemeInput
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.dto.RemoteMediaInput
import app.callatra.android.core.data.dto.SourceInput
import app.callatra.android.core.data.local.McDatabase
import app.callatra.android.core.data.local.OutboxEntity
import app.callatra.android.core.nav.ChainInfoRoute
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.feature.friends.TwoUsers
import app.callatra.android.feature.friends.await
import app.callatra.android.feature.friends.gone
import app.callatra.android.feature.friends.tap
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings jobs from MainActivity against the stand-in, and the shared components' rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val users = TwoUsers()
    /**
     * Launches last, after TwoUsers has left ada signed in.
     */
    @get:Rule(order = 2) val ui = createAndroidComposeRule<MainActivity>()

    private fun back() = ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Settings is reached only through the profile screen's settings button.
     */
    private fun openSettings() {
        ui.tap("open-profile")
        ui.tap("settings-button")
    }

    @Test
    fun pushOffIsKeptAndPlaybackPrefsDebugAndLicencesOpen() {
        openSettings()
        ui.await("ada@example.com")
        ui.tap("push-switch")
        // The switch writes to the server asynchronously, so the test polls me() until pushEnabled
        // turns false.
        ui.waitUntil(20_000) { runBlocking { !users.backend.me().pushEnabled } }
        back()
        // Reopening settings reloads it, and the switch must still be off.
        ui.tap("settings-button")
        ui.await("ada@example.com")
        ui.await(tag = "push-switch").assertIsOff()
        ui.tap("start-muted")
        ui.tap("debug")
        ui.await("User: ${users.backend.userId}")
        ui.tap("share-inspector")
        // The inspector route is checked only by the node tagged stub-ShareInspectorRoute.
        ui.await(tag = "stub-ShareInspectorRoute")
        // The two presses leave the inspector and the debug screen.
        back(); back()
        ui.tap("licenses")
        ui.await("Dagger and Hilt")
    }

    @Test
    fun unblockABlockedUser() {
        // Bea is blocked before settings opens, so the blocked list starts with her.
        runBlocking { users.backend.block(users.idOf("bea")) }
        openSettings()
        ui.tap("blocked-users")
        ui.tap("unblock:bea")
        ui.await("No one blocked")
        assertTrue(runBlocking { users.backend.blockedUsers() }.isEmpty())
    }

    @Test
    fun reportAPostThenItIsHiddenAndListed() {
        // Bea creates a link-visible chain with one post, which ada can open without joining.
        users.signInAs("bea")
        val slug = runBlocking {
            val chain = users.backend.createChain("Trip", "link").chain
            val meme = MemeInput(media = RemoteMediaInput(provider = "giphy", providerItemId = "standinclip1"),
                captionTop = "hi", captionsBurned = false, source = SourceInput("giphy"))
            // Each post target gets a fresh random id string.
            users.backend.createPosts(CreatePostsInput(meme, listOf(PostTarget(UUID.randomUUID().toString(), chainId = chain.id))))
            chain.slug
        }
        users.signInAs("ada")
        // Waits for Home as ada before navigating straight to the chain.
        ui.await(tag = "open-profile")
        ui.activity.navigator.deliver(ChainRoute(slug))
        ui.tap("post-menu")
        ui.tap("menu-report")
        ui.await("Report meme")
        ui.tap("submit")
        // Submitting with no reason picked is refused with a prompt.
        ui.await("Pick what's wrong first.")
        ui.tap("reason:spam")
        ui.tap("submit")
        ui.await("Thanks for telling us.")
        ui.tap("report-done")
        // After the report, the post is hidden from ada, so the chain shows as empty.
        ui.await("No memes yet")
        back()
        openSettings()
        // The report is listed in settings as its kind, reason and status.
        ui.await("post · spam · open")
    }

    @Test
    fun deleteAccountAsksForThePasswordAgain() {
        // With a window of 0 seconds, no sign-in counts as recent, so deletion asks for the
        // password.
        standIn.server.reauthWindowSeconds = 0
        openSettings()
        ui.tap("delete-account")
        ui.tap("delete")
        ui.await("Delete your account?")
        ui.await("Delete").performClick()
        ui.await("For your safety, enter your password to continue.")
        // PasswordField hides the text until its toggle shows it.
        ui.await(tag = "password").performTextInput("wrong-pass")
        // Matches a password field whose editable text equals the typed value. While the text is
        // hidden, the field must not match.
        val shown = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("wrong-pass"))
        ui.onNode(hasTestTag("password")).assert(!shown)
        ui.onNode(hasContentDescription("Show password")).performClick()
        ui.onNode(hasTestTag("password")).assert(shown)
        ui.onNode(hasContentDescription("Hide password")).assertExists()
        ui.tap("reauth-delete")
        ui.await("That email and password don't match.")
        // The right password makes the sign-in recent again.
        standIn.server.reauthWindowSeconds = 300
        ui.await(tag = "password").performTextReplacement(TwoUsers.PW)
        ui.tap("reauth-delete")
        ui.await("Your account was deleted.")
        assertFalse(users.backend.hasSession)
    }

    @Test
    fun signOutWarnsAboutUnsentPosts() {
        // Reads the app's own Room database through its singleton provider.
        val db = users.single<McDatabase>("databaseProvider")
        runBlocking {
            // One unsent row in the outbox is enough for the warning, which reports its count as
            // 1.
            db.outbox().insert(OutboxEntity("s1", null, "meme", "{}", "[]", "[]", null, null, "failed", "upload", 0f,
                "network", false, 1, null, 0, null, 0, 0))
        }
        openSettings()
        ui.tap("sign-out")
        ui.await("1 memes are still sending. Signing out stops them, and they won't be sent.")
        // Both the settings row and the dialog's button read "Sign out", and the dialog's button
        // is the last node.
        ui.onAllNodes(hasText("Sign out")).onLast().performClick()
        // The email field means the sign-in screen is showing.
        ui.await(tag = "email")
        assertFalse(users.backend.hasSession)
    }

    @Test
    fun deletingAChainTakesItsTypedWord() {
        val chain = runBlocking { users.backend.createChain("Trip", "link").chain }
        ui.await(tag = "open-profile")
        // Opens the chain's info screen straight from Home once ada is shown.
        ui.activity.navigator.deliver(ChainInfoRoute(chain.id, chain.slug))
        ui.await(tag = "chain-info").performScrollToNode(hasTestTag("delete-chain"))
        ui.tap("delete-chain")
        ui.await("Delete this chain?")
        // The interaction is resolved again on each assertion, so it sees the button's current
        // state.
        val confirm = ui.onAllNodes(hasText("Delete chain") and hasClickAction()).onLast()
        ui.await(tag = "type-to-confirm").performTextInput("delete")
        // Lowercase "delete" does not match, so the button stays disabled.
        confirm.assertIsNotEnabled()
        ui.await(tag = "type-to-confirm").performTextReplacement("DELETE")
        confirm.assertIsEnabled().performClick()
        // chainPosts returns null once the chain is gone on the server.
        ui.waitUntil(20_000) { runBlocking { users.backend.chainPosts(chain.slug) } == null }
    }
}
