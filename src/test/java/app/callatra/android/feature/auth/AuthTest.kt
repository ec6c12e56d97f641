package app.callatra.android.feature.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import app.callatra.android.deliver
import app.callatra.android.feature.chain.Peer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-up, sign-in, onboarding, password recovery and the account gates from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private fun until(check: () -> Boolean) = try { ui.waitUntil(20_000, check) } catch (e: Throwable) {
        println(ui.onRoot(useUnmergedTree = true).printToString()); throw e
    }
    private fun waitText(text: String) = until { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitTag(tag: String) = until { ui.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(tag: String) {
        waitTag(tag)
        ui.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
    }
    private fun type(tag: String, text: String) = ui.onNodeWithTag(tag).performScrollTo().run {
        performTextClearance(); performTextInput(text)
    }

    private fun signIn(email: String, password: String) {
        waitTag("toggle-mode")
        if (ui.onAllNodesWithText("Welcome back").fetchSemanticsNodes().isEmpty()) tap("toggle-mode")
        type("email", email); type("password", password); tap("submit")
    }

    /**
     * An onboarded account [name], signed in through the app's Backend, once Home shows and the calls Home makes on
     * its own have reached the stand-in: the inbox catch-up, and the list loaded as the view model starts and again as
     * the screen resumes, each with its /me. A change the test then makes on the server meets the test's next step,
     * not one of these. (Looking for the tag idles the main thread, where those loads go on.)
     */
    private fun onHome(name: String) = Peer(backend.server, name).also { peer ->
        runBlocking { Peer.appBackend().signIn(peer.email, Peer.PASSWORD) }
        until {
            val calls = backend.server.rpcLog.filter { it.userId == peer.id }.map { it.name }
            val loads = calls.dropWhile { it != "get_my_chains" }
            ui.onAllNodesWithTag("new-chain").fetchSemanticsNodes().isNotEmpty() && "get_inbox" in calls &&
                loads.count { it == "get_my_chains" } >= 2 && loads.count { it == "get_me" } >= 2
        }
    }

    /** An account with neither a username nor accepted terms, made over plain HTTP. */
    private fun signUpOnly(email: String) {
        val c = URL(backend.server.url + "/auth/v1/signup").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("apikey", backend.server.anonKey)
        c.outputStream.use { it.write("""{"email":"$email","password":"${Peer.PASSWORD}"}""".toByteArray()) }
        check(c.responseCode == 200)
    }

    @Test
    fun signUpChecksTheUsernameLiveThenOnboardsToHome() {
        Peer(backend.server, "bob")
        waitText("Create your account")
        type("email", "ada@example.com")
        type("username", "bob")
        waitText("That username is taken. Try another.")
        type("password", Peer.PASSWORD)
        // A taken name blocks the submit: no account is made.
        tap("submit")
        ui.waitForIdle()
        assertNull(Peer.appBackend().userId)
        type("username", "ada")
        waitText("Available")
        tap("submit")

        // The name chosen at sign-up is already set; terms and age are asked before Home.
        waitText("WELCOME, @ADA")
        tap("continue")
        waitText("Please agree to continue.")
        ui.onNodeWithText("CallaTra is for people 13 and older.").assertExists()
        tap("terms"); tap("age"); tap("continue")
        waitTag("new-chain")
    }

    @Test
    fun aSignUpWaitingForItsMailedLinkSignsInOnceConfirmedAndOnboardsWithItsName() {
        backend.server.confirmSignUps = true
        waitText("Create your account")
        type("email", "ada@example.com"); type("username", "ada")
        waitText("Available")
        type("password", Peer.PASSWORD); tap("submit")
        waitText("We sent a link to ada@example.com. Open it to finish creating your account.")
        ui.onNodeWithText("Back to sign in").performClick()
        // Refused until the address is confirmed.
        signIn("ada@example.com", Peer.PASSWORD)
        waitText("Something went wrong. Try again.")
        assertNull(Peer.appBackend().userId)

        // The mail's link, opened in a browser, confirms it; the name chosen at sign-up is kept.
        val link = URL(backend.server.lastMailTo("ada@example.com")!!.link).openConnection() as HttpURLConnection
        check(link.responseCode == 200)
        tap("submit")
        waitText("WELCOME, @ADA")
        tap("terms"); tap("age"); tap("continue")
        waitTag("new-chain")
    }

    @Test
    fun aSessionTheServerRevokedEndsOnTheSignInScreen() {
        val ada = onHome("ada")
        backend.server.revokeSessions(ada.id)
        // The next call the server refuses for the session signs the app out.
        tap("new-chain")
        waitText("Create your account")
        signIn(ada.email, Peer.PASSWORD)
        waitTag("new-chain")
    }

    @Test
    fun signInShowsAWrongPasswordOnItsFieldAndOnboardingAsksForAUsernameOrSignsOut() {
        Peer(backend.server, "bob")
        signUpOnly("eve@example.com")
        signIn("eve@example.com", "wrong-pass")
        val wrong = "That email and password don't match."
        waitText(wrong)
        ui.onNode(hasText(wrong) and hasAnyAncestor(hasTestTag("password")), useUnmergedTree = true).assertExists()
        type("password", Peer.PASSWORD); tap("submit")

        // No username yet: onboarding asks for one, and a taken one keeps it here.
        waitText("WELCOME")
        type("username", "bob")
        waitText("That username is taken. Try another.")
        tap("terms"); tap("age"); tap("continue")
        ui.waitForIdle()
        ui.onNodeWithText("WELCOME").assertExists()

        ui.onNodeWithText("Sign out").performScrollTo().performClick()
        waitText("Sign out?")
        ui.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        waitText("Create your account")
    }

    @Test
    fun forgotPasswordMailLinkSetsANewPasswordForTheNextSignIn() {
        val cara = Peer(backend.server, "cara")
        waitTag("toggle-mode"); tap("toggle-mode"); tap("forgot-password")
        type("email", cara.email); tap("submit")
        waitText("Check your email")

        // The mail's link reaches the app as the OS hands it a VIEW intent.
        ui.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(backend.server.lastMailTo(cara.email)!!.appLink)))
        waitText("Pick a new password for your account.")
        type("new-password", "brand-new-pass"); type("confirm-password", "brand-new-pas"); tap("submit")
        waitText("The two passwords don't match.")
        type("confirm-password", "brand-new-pass"); tap("submit")
        waitText("Your password is updated.")
        tap("continue")
        waitTag("new-chain")

        runBlocking { Peer.appBackend().signOut() }
        signIn(cara.email, Peer.PASSWORD)
        waitText("That email and password don't match.")
        signIn(cara.email, "brand-new-pass")
        waitTag("new-chain")
    }

    @Test
    fun aBanShowsTheSuspendedScreenWhoseSignOutLeaves() {
        val dan = onHome("dan")
        backend.server.setBanned(dan.id, true)
        // The next call the server refuses for the ban raises it app-wide.
        tap("new-chain")
        waitTag("chain-title")
        type("chain-title", "Trip"); tap("create-chain")
        waitText("ACCOUNT SUSPENDED")
        tap("sign-out")
        waitText("Create your account")
    }

    @Test
    fun newTermsAreAskedForBeforeTheNextStep() {
        val ada = onHome("ada")
        backend.server.requiredTermsVersion = 2
        // The next call the server refuses for old terms brings back their agreement.
        tap("new-chain")
        waitTag("chain-title")
        type("chain-title", "Trip"); tap("create-chain")
        waitText("WELCOME, @ADA")
        tap("terms"); tap("age"); tap("continue")
        until { runBlocking { Peer.appBackend().me() }.termsVersion == 2 }
        waitTag("new-chain")
    }

    @Test
    fun replyingSignedOutParksTheChainAndSignInContinuesToTheReply() {
        val (_, slug) = Peer(backend.server, "bob").createChain("Trip")
        val ada = Peer(backend.server, "ada")
        waitText("Create your account")
        ui.deliver(Intent(Intent.ACTION_VIEW, Uri.parse("callatra://c/$slug")))
        waitText("No memes yet")
        ui.onNodeWithText("Reply").performClick()
        waitText("Sign in or create an account to reply. It takes a minute.")
        signIn(ada.email, Peer.PASSWORD)
        // Signed in, the chain opens again and its reply goes on to the creation flow.
        waitTag("stub-PickSourceRoute")
    }
}
