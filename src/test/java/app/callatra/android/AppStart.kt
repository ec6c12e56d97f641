package app.callatra.android

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.graphics.Bitmap
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command: the stand-in backend on this machine, then MainActivity (with McApp) under Robolectric;
 * prints the texts the first screen shows and writes it to target/start-screen.png. Not a test (surefire's default
 * patterns leave it out); run it with `-Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("[start] backend stand-in at ${backend.server.url}")
        // The gate leaves "loading" once the backend answered.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Create your account").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        texts.forEach { println("[screen] $it") }
        png(compose.onRoot())
    }

    private fun png(root: SemanticsNodeInteraction) {
        val file = File(System.getProperty("user.dir"), "target/start-screen.png")
        runCatching {
            file.outputStream().use { root.captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[start] screen written to $file")
        }.onFailure { println("[start] no PNG: $it") }
    }
}
