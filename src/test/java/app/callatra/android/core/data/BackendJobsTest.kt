package app.callatra.android.core.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.StandInRule
import app.callatra.android.appSingleton
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.MemeInput
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.dto.RemoteMediaInput
import app.callatra.android.core.data.dto.SourceInput
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.media.MediaUrls
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.DeepLink
import app.callatra.android.core.nav.DeepLinkHosts
import app.callatra.android.core.nav.DeepLinkParser
import app.callatra.android.core.nav.ProfileRoute
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Backend jobs of McApp's own graph against the stand-in, and the error mapping and app-wide events of Backend.call. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    @get:Rule
    val standIn = StandInRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val backend: Backend by lazy { appSingleton("backendProvider") }
    private val events: AppEvents by lazy { appSingleton("appEventsProvider") }
    private val pw = "secret-pass"

    /** Signs up [name] and finishes onboarding (username, terms); returns the user id. */
    private suspend fun onboard(name: String): String {
        backend.signUp("$name@example.com", pw)
        backend.setUsername(name)
        // Accepts whatever terms version the server's app config requires, so the test needs no
        // fixed version.
        backend.acceptTerms(backend.appConfig().requiredTermsVersion)
        return backend.userId!!
    }

    private suspend fun errorOf(block: suspend () -> Unit): AppError {
        try { block() } catch (e: AppException) { return e.error }
        // JUnit's fail returns void to Kotlin, so the extra throw gives the function a result on
        // every path.
        fail("no error"); throw AssertionError()
    }

    @Test
    fun createAChainPostToItAndOpenItsLinks() = runBlocking {
        onboard("ada")
        val chain = backend.createChain("Trip", "link").chain
        val postId = UUID.randomUUID().toString()
        val meme = MemeInput(media = RemoteMediaInput(provider = "giphy", providerItemId = "clip1"), captionTop = "hi",
            captionsBurned = false, source = SourceInput("giphy"))
        val made = backend.createPosts(CreatePostsInput(meme, listOf(PostTarget(postId, chainId = chain.id))))
        // The first post to a new chain gets seq 1, which matches the chain's lastSeq read back
        // below.
        assertEquals(listOf(postId to 1L), made.map { it.id to it.seq })
        assertEquals(listOf(postId), backend.chainPosts(chain.slug)!!.posts.map { it.id })
        assertEquals("hi", backend.post(chain.slug, postId)!!.meme!!.captionTop)
        assertEquals(1L, backend.chain(chain.slug)!!.chain.lastSeq)
        // Blank or null answers are "none", not errors.
        assertNull(backend.chain("AbCdEfGh2345"))
        assertNull(backend.chainById(UUID.randomUUID().toString()))
        assertNull(backend.profile("nobody"))
        // The links the app shares open the chain and the profile again.
        val cfg = backend.config
        // Parses with the same hosts, env and debug flag as the backend's config, so every URL the
        // backend builds must round-trip to its route.
        fun open(url: String) = DeepLinkParser.parse(url, DeepLinkHosts(cfg.appLinkHost, cfg.webBaseUrl), cfg.env, cfg.debug)
        assertEquals(DeepLink.Open(ChainRoute(chain.slug, postId)), open(backend.shareUrl(chain.slug, postId)))
        assertEquals(DeepLink.Open(ChainRoute(chain.slug)), open(backend.shareUrl(chain.slug)))
        assertEquals(DeepLink.Open(ProfileRoute("ada")), open(backend.profileUrl("ada")))
    }

    @Test
    fun callMapsFailuresAndRaisesAppEvents() = runBlocking {
        val heard = mutableListOf<AppEvents.Event>()
        // Collecting on Dispatchers.Unconfined starts the collector at once, so no event emitted
        // by the calls below is missed.
        val job = launch(Dispatchers.Unconfined) { events.events.collect { heard += it } }
        backend.signUp("ada@example.com", pw)
        val uid = backend.userId!!
        // Before any terms are accepted, creating a chain fails with terms_required and raises
        // TermsRequired.
        assertEquals(AppError.Domain("terms_required"), errorOf { backend.createChain("T", "link") })
        backend.acceptTerms(1)
        val path = MediaUrls.mediaPath(uid, UUID.randomUUID().toString(), MediaUrls.VIDEO_FILE)
        backend.upload(path, ByteArray(8), "video/mp4")
        // A second upload to the same media path is a conflict and raises no event, because only
        // two events are expected below.
        assertEquals(AppError.Domain("conflict"), errorOf { backend.upload(path, ByteArray(8), "video/mp4") })
        standIn.server.setBanned(uid, true)
        assertEquals(AppError.Domain("banned"), errorOf { backend.updateProfile(displayName = "A") })
        withTimeout(5_000) { while (heard.size < 2) delay(10) }
        assertEquals(listOf(AppEvents.Event.TermsRequired, AppEvents.Event.Banned), heard)
        // Timeouts are failures; other cancellation passes through unmapped.
        assertEquals(AppError.Timeout, errorOf { backend.call { withTimeout(10) { delay(1_000) } } })
        try { backend.call { throw CancellationException("stop") }; fail() } catch (e: CancellationException) {
            assertEquals("stop", e.message)
        }
        standIn.server.stop()
        // With the server stopped, the call fails as Offline and the count stays at two, so
        // Offline raises no event.
        assertEquals(AppError.Offline, errorOf { backend.me() })
        assertEquals(2, heard.size)
        job.cancel()
    }
}
