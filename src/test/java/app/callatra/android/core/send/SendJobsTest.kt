package app.callatra.android.core.send

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.callatra.android.McAppBase
import app.callatra.android.StandInRule
import app.callatra.android.appSingleton
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.MemeInput
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.dto.RemoteMediaInput
import app.callatra.android.core.data.dto.SourceInput
import app.callatra.android.core.draft.DraftState
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.draft.ExportedMedia
import app.callatra.android.core.draft.MemeDraft
import app.callatra.android.core.draft.SourceKind
import app.callatra.android.creation.SendToEntryPoint
import app.callatra.android.feature.chain.ChainViewModel
import dagger.hilt.EntryPoints
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A draft whose export is done: an MP4 ('ftyp' at byte 4) and a JPEG poster of [posterBytes] bytes. */
internal suspend fun exportedDraft(app: Application, drafts: DraftStore, posterBytes: Int = 64): MemeDraft {
    // The draft id is also the directory name under filesDir/drafts, where the two files named in
    // ExportedMedia are written; aFailedUploadIsRetriedOrDiscarded later rewrites poster.jpg at
    // this same path.
    val id = UUID.randomUUID().toString()
    val dir = File(app.filesDir, "drafts/$id").apply { mkdirs() }
    File(dir, "video.mp4").writeBytes(mp4())
    File(dir, "poster.jpg").writeBytes(jpeg(posterBytes))
    val now = System.currentTimeMillis()
    // The draft starts in EXPORTED with its files already in place, and each call gets a fresh id
    // and mediaId.
    return drafts.create(MemeDraft(id = id, state = DraftState.EXPORTED, createdAt = now, updatedAt = now,
        sourceKind = SourceKind.UPLOAD, inputFile = null, probe = null, trimStartMs = 0, trimEndMs = 0,
        captionTop = "top", captionBottom = null, source = SourceInput("upload"), remote = null,
        exported = ExportedMedia("video.mp4", "poster.jpg", 1500, 720, 1280, false, 512, captionsBurned = false),
        mediaId = UUID.randomUUID().toString(), replyTo = null, presetChainId = null))
}

internal fun jpeg(size: Int) = ByteArray(size).also { it[0] = 0xFF.toByte(); it[1] = 0xD8.toByte() }

/** A clip the stand-in's media probe takes: 'ftyp' at byte 4. */
internal fun mp4() = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + ByteArray(500)

/** Runs the send's work (its network constraint met) under WorkManager's test driver; waits for Sent or Failed. */
internal suspend fun runSend(app: Application, sender: PostSender, handle: SendHandle): SendState {
    // first throws if the unique work has no unfinished entry, so call this only after send or
    // retry has enqueued work; finished entries from an earlier attempt are skipped.
    val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SendWorker.uniqueName(handle.sendId)).get()
        .first { !it.state.isFinished }
    // The test driver holds constrained work until it is told the constraints are met.
    WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
    // The flow may emit other states first; only Sent or Failed ends the wait, and withTimeout
    // throws after 20 s if neither comes.
    return withTimeout(20_000) { sender.observe(handle.sendId).first { it is SendState.Sent || it is SendState.Failed } }
}

/** WorkManager's test driver, building workers with the app's HiltWorkerFactory. */
internal fun testWorkManager(app: Application) {
    val factory = EntryPoints.get(app, McAppBase.AppEntryPoint::class.java).workerFactory()
    // This must run before any WorkManager.getInstance in a test, which is why SendJobsTest calls
    // it in @Before and SendToRouteTest calls it first; SynchronousExecutor runs the work on the
    // thread that starts it.
    WorkManagerTestInitHelper.initializeTestWorkManager(
        app, Configuration.Builder().setWorkerFactory(factory).setExecutor(SynchronousExecutor()).build())
}

/** Sends through the outbox: PostSender writes the row, WorkManager runs SendWorker from the app's HiltWorkerFactory. */
@RunWith(RobolectricTestRunner::class)
class SendJobsTest {
    @get:Rule val standIn = StandInRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so the lookup happens in the test body, after StandInRule has run.
     */
    private val sender: PostSender by lazy { EntryPoints.get(app, SendToEntryPoint::class.java).postSender() }
    private val backend: Backend by lazy { appSingleton("backendProvider") }
    private val drafts: DraftStore by lazy { appSingleton("inMemoryDraftStoreProvider") }

    @Before fun workManager() = testWorkManager(app)

    /**
     * Leaves the new account signed in; the caller signs out before creating another, as the
     * forward test does between bob and ada.
     */
    private suspend fun user(name: String): String {
        backend.signUp("$name@example.com", "secret-pass")
        backend.setUsername(name)
        backend.acceptTerms(backend.appConfig().requiredTermsVersion)
        return backend.userId!!
    }

    /**
     * Signing out first switches the app's single Backend session to the named account.
     */
    private suspend fun signIn(name: String) { backend.signOut(); backend.signIn("$name@example.com", "secret-pass") }

    private suspend fun run(handle: SendHandle) = runSend(app, sender, handle)

    @Test
    fun forwardAPostToAnotherChainAndAFriend() = runBlocking {
        val bob = user("bob")
        backend.signOut()
        user("ada")
        backend.sendFriendRequest(bob)
        // Bob accepts Ada's request under his own session, then Ada is signed back in, so the
        // friend target below is an accepted friend.
        signIn("bob"); backend.respondFriendRequest(backend.profile("ada")!!.profile.id, true); signIn("ada")
        val from = backend.createChain("From", "link").chain
        val to = backend.createChain("To", "link").chain
        val postId = UUID.randomUUID().toString()
        val meme = MemeInput(media = RemoteMediaInput(provider = "giphy", providerItemId = "standinclip1"),
            captionTop = "hi", captionsBurned = false, source = SourceInput("giphy"))
        backend.createPosts(CreatePostsInput(meme, listOf(PostTarget(postId, chainId = from.id))))

        // Targets go chain first, then friend; the checks below read posts[0] as the chain's post
        // and posts[1] as the direct chain's.
        val sent = run(sender.forward(postId, listOf(PostTargetSpec(chainId = to.id), PostTargetSpec(friendId = bob))))
        assertEquals(2, (sent as SendState.Sent).posts.size)
        val inTo = backend.chainPosts(to.slug)!!.posts.single()
        assertEquals(sent.posts[0], inTo.id)
        assertEquals("hi", inTo.meme!!.captionTop)
        // directChain(bob) gives the direct chain Ada shares with Bob, where the friend target
        // landed.
        val dm = backend.directChain(bob).chain
        assertEquals(listOf(sent.posts[1]), backend.chainPosts(dm.slug)!!.posts.map { it.id })
    }

    @Test
    fun aDraftWithAVideoIsUploadedPostedProbedAndPlayable() = runBlocking {
        user("ada")
        val chain = backend.createChain("Memes", "link").chain
        val draft = exportedDraft(app, drafts)
        // The cast throws if the send ended Failed, which fails the test.
        val sent = run(sender.send(draft.id, listOf(PostTargetSpec(chainId = chain.id)))) as SendState.Sent
        val post = backend.post(chain.slug, sent.posts.single())!!
        assertTrue(ChainViewModel.hostedPlayable(post))
        assertTrue(standIn.server.functionLog.any { it.name == "media-probe" })
        // A confirmed send deletes its draft; a missing draft fails at once.
        assertNull(drafts.get(draft.id))
        // The deleted draft's id is reused, and runSend is never called: the first state observed
        // is already Failed.
        val missing = sender.observe(sender.send(draft.id, listOf(PostTargetSpec(chainId = chain.id))).sendId).first()
        // The safe cast gives a null code for any other error type, so assertEquals fails instead
        // of throwing.
        assertEquals("draft_missing", ((missing as SendState.Failed).error as? app.callatra.android.core.data.error.AppError.Domain)?.code)
    }

    @Test
    fun aFailedUploadIsRetriedOrDiscarded() = runBlocking {
        user("ada")
        val chain = backend.createChain("Memes", "link").chain
        // The stand-in refuses a poster over 2 MiB: the upload fails and the row shows Failed.
        val draft = exportedDraft(app, drafts, posterBytes = 3 * 1024 * 1024)
        val handle = sender.send(draft.id, listOf(PostTargetSpec(chainId = chain.id)))
        val failed = run(handle)
        assertTrue("$failed", failed is SendState.Failed)
        // The failed row stays listed for the chain, and single() checks that there is exactly
        // one.
        assertTrue(sender.pendingFor(chain.id).first().single().state is SendState.Failed)
        // With a poster the backend takes, a retry goes through.
        File(app.filesDir, "drafts/${draft.id}/poster.jpg").writeBytes(jpeg(64))
        sender.retry(handle.sendId)
        // The same handle works again because retry enqueues fresh unfinished work under the
        // send's unique name.
        assertTrue(run(handle) is SendState.Sent)
        // Exactly one post: the failed attempt left nothing behind.
        assertEquals(1, backend.chainPosts(chain.slug)!!.posts.size)

        // Discard drops the row and its draft.
        val other = exportedDraft(app, drafts, posterBytes = 3 * 1024 * 1024)
        val second = sender.send(other.id, listOf(PostTargetSpec(chainId = chain.id)))
        assertTrue(run(second) is SendState.Failed)
        sender.discard(second.sendId)
        // After discard, observe still reports Failed, while pendingFor no longer lists the row.
        assertTrue(sender.observe(second.sendId).first() is SendState.Failed)
        assertTrue(sender.pendingFor(chain.id).first().none { it.sendId == second.sendId })
        assertNull(drafts.get(other.id))
    }
}
