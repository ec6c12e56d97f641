package app.callatra.android.core.send

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.ErrorMapper
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.local.OutboxDao
import app.callatra.android.core.data.local.OutboxEntity
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.media.MediaUrls
import app.callatra.android.core.push.InboxSync
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.github.jan.supabase.storage.storage
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * SendWorker — the unified media send runner over Room's outbox.
 *
 * Steps: upload (poster, then video; tus above 6 MB where allowed) →
 * create post(s) (one retry with fresh post ids on conflict) → probe →
 * finish (pokes, shortcuts, caches, mark sent, delete the draft).
 */
class SendWorker @AssistedInject constructor(
    @Assisted appCtx: Context,
    @Assisted params: WorkerParameters,
    private val dao: OutboxDao,
    private val backend: Backend,
    private val json: Json,
    private val config: McConfig,
    private val drafts: DraftStore,
    private val shortcuts: ConversationShortcuts,
    private val cache: CacheStore,
    private val inbox: InboxSync
) : CoroutineWorker(appCtx, params) {

    private val targetList = ListSerializer(OutboxTarget.serializer())
    private var lastProgressAt = 0L

    override suspend fun doWork(): Result {
        val sendId = inputData.getString(KEY_SEND_ID) ?: return Result.failure()
        // A deleted row counts as success, so WorkManager stops instead of retrying.
        var row = dao.get(sendId) ?: return Result.success()
        if (row.step == "done" || row.state == "sent") return Result.success()

        // A permanent failure is not retried.
        if (row.state == "failed" && !row.retryable) return Result.success()
        if (backend.userId == null) return fail(row, "unauthenticated", retryable = false)

        val content = json.decodeFromString(OutboxContent.serializer(), row.contentJson)
        var targets = json.decodeFromString(targetList, row.targetsJson)

        // The attempt is counted and saved before any step runs, so a run that crashes or is
        // cancelled still counts toward MAX_ATTEMPTS.
        row = save(row.copy(attempts = row.attempts + 1))
        return try {
            // --- upload ---
            if (row.step == "upload") {
                row = save(row.copy(state = "uploading", progress = 0f))
                upload(row, content)
                row = save(row.copy(step = "post", progress = 1f))
            }
            // --- post ---
            if (row.step == "post") {
                row = save(row.copy(state = "posting"))
                try {
                    post(row, content, targets)
                } catch (e: AppException) {
                    val err = e.error
                    when {
                        // Post already exists → one retry with fresh post ids,
                        // tracked via the "regen" marker so it never runs twice.
                        err is AppError.Domain && err.code == "conflict"
                            && !row.postIdsJson.contains("\"regen\"") -> {
                            // Every target gets a new id, and the ids plus the "regen" marker are
                            // saved before the second call. A later run therefore reuses these ids
                            // and never regenerates again.
                            targets = targets.map { it.copy(postId = UUID.randomUUID().toString()) }
                            val postIds = targets.map { it.postId } + "regen"
                            row = save(
                                row.copy(
                                    targetsJson = json.encodeToString(targetList, targets),
                                    postIdsJson = json.encodeToString(
                                        ListSerializer(String.serializer()),
                                        postIds
                                    )
                                )
                            )
                            post(row, content, targets) // second conflict → thrown up
                        }
                        // Media missing on the server → back to the upload step on the next run.
                        err is AppError.Domain && err.code == "media_missing"
                            && row.mediaId != null && row.attempts <= 2 -> {
                            save(row.copy(state = "waiting", step = "upload"))
                            return Result.retry()
                        }
                        else -> throw e
                    }
                }
                // Only posts with media go on to the probe step. Text-only sends skip straight to
                // done.
                row = save(row.copy(step = if (row.mediaId != null) "probe" else "done"))
            }
            // --- probe ---
            if (row.step == "probe") {
                row = save(row.copy(state = "posting"))
                // The step only becomes "probe" when mediaId is set.
                backend.probe(row.mediaId!!)
                row = save(row.copy(step = "done"))
            }
            finish(row, content, targets)
            Result.success()
        } catch (e: Exception) {
            handleFailure(e, sendId, row, content, targets)
        }
    }

    private suspend fun handleFailure(
        e: Exception,
        sendId: String,
        row: OutboxEntity,
        content: OutboxContent,
        targets: List<OutboxTarget>
    ): Result {
        // Cancellation is not a failure: mark the row waiting and re-throw.
        if (e is CancellationException) {
            // The row leaves "uploading"/"posting" so it does not stay stuck in an active state.
            // Re-throwing lets WorkManager treat the run as cancelled, not failed.
            // NonCancellable: inside the cancelled run a plain suspending save would throw first.
            withContext(NonCancellable) { save(row.copy(state = "waiting")) }
            throw e
        }
        val error = ErrorMapper.map(e)
        Log.w(TAG, "send $sendId step ${row.step}: $error")
        // Probing is non-fatal: a not_available probe must not fail an already-posted send.
        if (row.step == "probe"
            && error is AppError.Domain && error.code == "not_available"
        ) {
            // The post already exists at this point, so the send is finished as sent even though
            // the probe failed.
            finish(save(row.copy(step = "done")), content, targets)
            return Result.success()
        }
        val retryable = ErrorMapper.isRetryable(error)
        val exhausted = !retryable || row.attempts >= MAX_ATTEMPTS
        return if (exhausted) {
            val code = when (error) {
                is AppError.Domain -> error.code
                AppError.Offline -> "offline"
                AppError.Timeout -> "timeout"
                else -> "unknown"
            }
            // Only a Domain error other than media_missing that is not retryable stores retryable
            // = false. Running out of attempts, or any non-Domain error, keeps the row
            // re-runnable, because doWork skips a failed row only when retryable is false.
            fail(row, code,
                ErrorMapper.isRetryable(error) || error !is AppError.Domain || error.code == "media_missing")
        } else {
            // Only the offline cause is kept on the row. Any other transient error clears
            // errorCode while waiting.
            save(row.copy(state = "waiting", errorCode = if (error == AppError.Offline) "offline" else null))
            Result.retry() // backoff comes from setBackoffCriteria on enqueue
        }
    }

    private suspend fun upload(row: OutboxEntity, content: OutboxContent) {
        val uid = backend.userId ?: throw AppException(AppError.SessionExpired)
        // With no mediaId there is nothing to upload, and the step still advances to post.
        val mediaId = row.mediaId ?: return
        val video = content.videoFile?.let(::File)?.takeIf { it.isFile }
            ?: throw AppException(AppError.Domain("draft_missing"))
        val poster = content.posterFile?.let(::File)?.takeIf { it.isFile }
            ?: throw AppException(AppError.Domain("draft_missing"))
        val bucket = backend.client.storage.from("media")

        // Poster first; a conflict (already uploaded) counts as success.
        ignoreConflict {
            // upsert = false means a re-run after a partial upload hits a conflict instead of
            // overwriting. ignoreConflict turns that conflict into success.
            backend.call { uploadPoster(bucket, uid, mediaId, poster) }
        }

        val path = MediaUrls.mediaPath(uid, mediaId, "video.mp4")
        val fileSize = video.length()
        // Resumable (tus) upload is used only for files strictly larger than TUS_THRESHOLD (6 ×
        // 1024 × 1024 = 6,291,456 bytes), and only in the "cloud" env or when tusLocalOk is set.
        // Otherwise the whole file is read into memory.
        val useTus = fileSize > TUS_THRESHOLD &&
            (config.env == "cloud" || config.tusLocalOk)
        ignoreConflict {
            backend.call { uploadVideo(useTus, bucket, path, video, row) }
        }
    }

    private suspend fun ignoreConflict(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: AppException) {
            val err = e.error
            if (!(err is AppError.Domain && err.code == "conflict")) throw e
        }
    }

    /** Publishes progress to WorkManager and the outbox row, throttled to 100 ms. */
    internal suspend fun progress(sendId: String, p: Float) {
        val now = System.currentTimeMillis()
        // Calls within 100 ms of the last published one are dropped, not deferred.
        if (now - lastProgressAt < 100) return
        lastProgressAt = now
        setProgress(workDataOf("progress" to p))
        // Re-reads the row so this write does not overwrite fields saved since the worker's copy
        // was taken. Progress is clamped to 0..1.
        dao.get(sendId)?.let { dao.upsert(it.copy(progress = p.coerceIn(0f, 1f), updatedAt = now)) }
    }

    private suspend fun post(row: OutboxEntity, content: OutboxContent, targets: List<OutboxTarget>) {
        // Create-link: create the linked chain first, under the row's id. A retry finds it made
        // already (conflict) and reuses it.
        row.linkChainId?.let { ignoreConflict { backend.createChain("", "link", emptyList(), id = it) } }
        val posts = targets.map { PostTarget(it.postId, it.chainId, it.friendId, it.parentId) }
        if (content.kind == "forward") {
            val forwardPostId = content.forwardPostId
                ?: throw AppException(AppError.Domain("invalid_input"))
            backend.forwardPost(forwardPostId, posts)
        } else {
            val postContent = content.content
                ?: throw AppException(AppError.Domain("invalid_input"))
            backend.createPosts(CreatePostsInput(postContent, posts))
        }
    }

    /** Success tail: pokes edge functions, refreshes shortcuts and caches, marks the row sent. */
    private suspend fun finish(row: OutboxEntity, content: OutboxContent, targets: List<OutboxTarget>) {
        backend.poke("push-dispatch")
        backend.poke("media-gc")
        // Refresh ConversationShortcuts on the posted chains; the link chain's
        // slug gives the share URL.
        var shareUrl: String? = null
        targets.mapNotNull { it.chainId }.distinct().forEach { chainId ->
            runCatching { backend.chainById(chainId) }.getOrNull()?.let { chain ->
                shortcuts.onChainActivity(chain)
                // Only the link chain yields a share URL. A chain that fails to load is skipped.
                if (chainId == row.linkChainId) shareUrl = backend.shareUrl(chain.chain.slug)
            }
        }
        cache.delete("my_chains")
        inbox.changed()
        save(
            row.copy(
                state = "sent", step = "done", progress = 1f, errorCode = null, shareUrl = shareUrl
            )
        )
        // The draft is deleted only after a confirmed send; failures here are ignored.
        row.draftId?.let { runCatching { drafts.delete(it) } }
    }

    private suspend fun fail(row: OutboxEntity, code: String, retryable: Boolean): Result {
        save(row.copy(state = "failed", errorCode = code, retryable = retryable))
        return Result.failure()
    }

    private suspend fun save(row: OutboxEntity): OutboxEntity {
        val fresh = row.copy(updatedAt = System.currentTimeMillis())
        dao.upsert(fresh)
        return fresh
    }

    companion object {
        const val TAG = "send"
        const val KEY_SEND_ID = "send_id"
        const val MAX_ATTEMPTS = 8
        const val TUS_THRESHOLD = 6L * 1024 * 1024

        /** Unique work name derived from send_id. */
        fun uniqueName(sendId: String) = "send-$sendId"

        fun enqueue(ctx: Context, sendId: String, policy: ExistingWorkPolicy) {
            val req = OneTimeWorkRequestBuilder<SendWorker>()
                .setInputData(workDataOf(KEY_SEND_ID to sendId))
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .addTag(TAG)
                .build()
            // One unique work chain per send. The policy decides whether an existing run is kept
            // or replaced.
            WorkManager.getInstance(ctx).enqueueUniqueWork(uniqueName(sendId), policy, req)
        }
    }
}
