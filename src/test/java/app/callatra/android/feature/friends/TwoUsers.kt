package app.callatra.android.feature.friends

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import app.callatra.android.appSingleton
import app.callatra.android.core.data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Seeds two onboarded users, bea and ada, through the app's own Backend, leaving ada signed in, so MainActivity
 * (started after this rule) opens on ada's Home. Put it between StandInRule and the compose rule.
 */
class TwoUsers : ExternalResource() {
    /** The graph exposes Backend to no entry point, so the fixture reads the singleton's provider. */
    val backend: Backend by lazy { single("backendProvider") }

    fun <T> single(provider: String): T = appSingleton(provider)

    override fun before() = runBlocking {
        onboard("bea")
        backend.signOut()
        onboard("ada")
    }

    private suspend fun onboard(name: String) {
        backend.signUp("$name@example.com", PW)
        backend.setUsername(name)
        backend.acceptTerms(backend.appConfig().requiredTermsVersion)
    }

    /** Signs the app in as [name] (whose id it returns) through its Backend; the app follows the session change. */
    fun signInAs(name: String): String = runBlocking {
        backend.signOut()
        backend.signIn("$name@example.com", PW)
        backend.userId!!
    }

    /** The id of [name], looked up while signed in as someone else. */
    fun idOf(name: String): String = runBlocking { backend.searchUsers(name).first { it.profile.username == name }.profile.id }

    companion object {
        const val PW = "secret-pass"
    }
}

/** Waits for a node with [text] (or, with [tag], a node tagged so) and returns it scrolled into view. */
internal fun ComposeTestRule.await(text: String? = null, tag: String? = null): SemanticsNodeInteraction {
    val m = if (tag != null) hasTestTag(tag) else hasText(text!!)
    try {
        waitUntil(20_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        // The screen at the time of the failure, to see what it held instead.
        println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE)); throw e
    }
    return onAllNodes(m)[0].also { runCatching { it.performScrollTo() } }
}

/** Waits for [tag] and runs its click action (the 320x470 px screen often has a snackbar over a row's button). */
internal fun ComposeTestRule.tap(tag: String) { await(tag = tag).performSemanticsAction(SemanticsActions.OnClick) }

/** Waits until no node shows [text]. */
internal fun ComposeTestRule.gone(text: String) = waitUntil(20_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
