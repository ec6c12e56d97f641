package app.callatra.android.core.push

import android.content.Intent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.callatra.android.MainActivity
import app.callatra.android.StandInRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push and inbox as the user meets them: a notification tap, and the in-app banner while the app is in front. */
@RunWith(RobolectricTestRunner::class)
class PushUiTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val fx by lazy { PushFixture(backend.server) }

    private fun waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.waitUntil(timeoutMillis = 20_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** The chain screen shows Bob's post. */
    private fun waitForBobsPost() = waitFor(hasTestTag("post-author") and hasText("@bob"))

    @Test
    fun tappingAChainNotificationOpensTheChain() {
        val chain = fx.adaWithChain()
        val post = fx.bobPosts(chain.id)
        fx.service().onMessageReceived(fx.chainPush(7, chain, post))
        val tap: Intent = shadowOf(fx.shown().getValue(Notifier.tag(chain.id)).contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(tap).use {
            waitForBobsPost()
            // Viewing the chain clears its notification.
            compose.waitUntil(timeoutMillis = 10_000) { Notifier.tag(chain.id) !in fx.shown() }
        }
    }

    @Test
    fun anotherUsersPostRaisesTheBannerAndItsTapOpensTheChain() {
        val chain = fx.adaWithChain()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasText("Trip"))
            // The sync listens for inbox signals only after its first catch-up (the baseline), so Bob posts until one shows.
            val banner = hasTestTag("in-app-banner") and hasText("Trip: @bob posted a new meme", substring = true)
            for (attempt in 1..6) {
                if (compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty()) break
                fx.bobPosts(chain.id)
                runCatching { compose.waitUntil(5_000) { compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() } }
            }
            compose.onNode(banner).performClick()
            waitForBobsPost()
        }
    }
}
