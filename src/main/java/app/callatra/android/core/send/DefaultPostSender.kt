/*
 * Turns a send request into a durable outbox row and hands its id to SendWorker through
 * WorkManager, and reads those rows back as send states for the UI. A draft send first resolves
 * the draft into meme content in one of three forms: a local export that must be uploaded, hosted
 * remote media, or a library reference. If the draft can't be resolved, send writes an
 * already-failed row instead; sendQueue and forward skip the draft entirely. Every target gets a
 * client-generated post id up front, stored both in the targets JSON and in postIdsJson. The
 * observers decode rows through toState and targetsOf, which fall back to empty lists on
 * unreadable JSON. retry resets a row and replaces its job, and discard cancels the job before
 * deleting the row.
 */
package app.callatra.android.core.send

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.HostedMediaInput
import app.callatra.android.core.data.dto.LibraryRefInput
import app.callatra.android.core.data.dto.MemeInput
import app.callatra.android.core.data.dto.QueueInput
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.local.OutboxDao
import app.callatra.android.core.data.local.OutboxEntity
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.draft.MemeDraft
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Maps a stored outbox row to its [SendState]. `postIds` is only decoded
 *  for the sent state; unreadable JSON yields an empty list. */
internal fun OutboxEntity.toState(): SendState = when (state) {
    "sent" -> SendState.Sent(
        posts = runCatching { Json.decodeFromString(ListSerializer(String.serializer()), postIdsJson) }
            .getOrDefault(emptyList()),
        shareUrl = shareUrl,
    )
    "posting" -> SendState.Posting
    "queued" -> SendState.Queued
    "waiting" -> SendState.WaitingForNetwork
    "uploading" -> SendState.Uploading(progress)
    else -> SendState.Failed(
        error = when (errorCode) {
            // Any state not matched above, including "failed", ends up here: a null code becomes
            // Unknown, "offline" becomes the offline error, and any other code passes through as a
            // domain error.
            null -> AppError.Unknown()
            "offline" -> AppError.Offline
            else -> AppError.Domain(errorCode)
        },
        retryable = retryable,
    )
}

/**
 * The composer outbox. [send] writes a durable [OutboxEntity] row, enqueues a background
 * [SendWorker] job and returns a handle immediately; the actual upload/post work runs in the
 * worker.
 */
@Singleton
class DefaultPostSender @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val dao: OutboxDao,
    private val drafts: DraftStore,
    private val json: Json,
    private val backend: Backend,
) : PostSender {

    /**
     * The same serializers write targetsJson and postIdsJson in enqueue and read targetsJson back
     * in targetsOf, so the stored format stays the same in both directions.
     */
    private val targetList = ListSerializer(OutboxTarget.serializer())
    private val idList = ListSerializer(String.serializer())

    /**
     * Produces one PendingPost per target of each active row, so a row with three targets yields
     * three entries that share a sendId and a state; a target with neither a chainId nor a
     * friendId gets an empty chainId.
     */
    override val pendingAll: Flow<List<PendingPost>> = dao.observeActive().map { rows ->
        rows.flatMap { row ->
            targetsOf(row).map { t ->
                PendingPost(
                    sendId = row.sendId,
                    chainId = t.chainId ?: t.friendId ?: "",
                    postId = t.postId,
                    draftId = row.draftId,
                    state = row.toState(),
                    createdAt = row.createdAt,
                )
            }
        }
    }

    /**
     * A null draftId, or one that DraftStore can't find, produces a failed "draft_missing" row; a
     * draft that exists but can't be resolved into content produces a failed "draft_not_ready"
     * row.
     */
    override suspend fun send(draftId: String?, targets: List<PostTargetSpec>): SendHandle {
        val draft = draftId?.let { drafts.get(it) }
        return if (draft != null) {
            // A non-null mediaId means a local export still has to be uploaded, so the worker
            // starts at "upload"; remote and library drafts start at "post" with videoBytes 0.
            val content = memeContent(draft)
                ?: return failedHandle(draftId, "draft_not_ready")
            enqueue(
                kind = "meme", draftId = draftId,
                content = OutboxContent(
                    "meme", content.content,
                    videoFile = content.video?.absolutePath,
                    posterFile = content.poster?.absolutePath,
                    videoBytes = content.video?.length() ?: 0L,
                ),
                targets = targets,
                firstStep = if (content.mediaId != null) "upload" else "post",
                mediaId = content.mediaId,
            )
        } else {
            failedHandle(draftId, "draft_missing")
        }
    }

    /**
     * Queue sends have no draft and nothing to upload, so the row starts directly at the post
     * step.
     */
    override suspend fun sendQueue(input: QueueInput, targets: List<PostTargetSpec>): SendHandle =
        enqueue(
            kind = "queue", draftId = null,
            content = OutboxContent("queue", input),
            targets = targets, firstStep = "post", mediaId = null,
        )

    /**
     * The stored content carries only the forwarded post id; there is no draft and no media.
     */
    override suspend fun forward(postId: String, targets: List<PostTargetSpec>): SendHandle =
        enqueue(
            kind = "forward", draftId = null,
            content = OutboxContent(kind = "forward", forwardPostId = postId),
            targets = targets, firstStep = "post", mediaId = null,
        )

    /// The local poster file path recorded for an outbox row, or `null` if the row is missing or
    /// its content can't be decoded.
    suspend fun localPoster(sendId: String): String? {
        // Returns null both when the row is gone and when its contentJson can't be decoded, so a
        // caller can't tell these cases apart.
        val row = dao.get(sendId) ?: return null
        return runCatching { json.decodeFromString(OutboxContent.serializer(), row.contentJson) }
            .getOrNull()?.posterFile
    }

    // Resolve what this draft must deliver into a typed [Meme] (the payload plus the local file
    // paths). `mediaId` is non-null iff a local export must be uploaded first. `null` = not ready.
    private fun memeContent(d: MemeDraft): Meme? {
        // The cases are checked in order: a local export with a mediaId wins, then remote media,
        // then a library item. An export without a mediaId falls through to the later cases. Blank
        // captions become null, and only the local export can report captionsBurned as true.
        val local = d.exported
        val captions = local?.captionsBurned ?: false
        val captionTop = d.captionTop?.takeIf { it.isNotBlank() }
        val captionBottom = d.captionBottom?.takeIf { it.isNotBlank() }
        return when {
            local != null && d.mediaId != null -> {
                // If either file can't be found on disk, the whole draft counts as not ready,
                // rather than being sent without its video or poster.
                val video = resolve(d.id, local.videoFile) ?: return null
                val poster = resolve(d.id, local.posterFile) ?: return null
                Meme(
                    MemeInput(
                        media = HostedMediaInput(
                            mediaId = d.mediaId, durationMs = local.durationMs,
                            width = local.width, height = local.height,
                            hasAudio = local.hasAudio, faststart = local.faststart,
                        ),
                        captionTop = captionTop, captionBottom = captionBottom,
                        captionsBurned = captions, source = d.source,
                    ),
                    video, poster, d.mediaId,
                )
            }
            // Remote media is already hosted, so there are no local files and no mediaId, and
            // enqueue starts the row at "post".
            d.remote != null -> Meme(
                MemeInput(
                    media = d.remote, captionTop = captionTop, captionBottom = captionBottom,
                    captionsBurned = false, source = d.source,
                ), null, null, null,
            )
            d.libraryItemId != null -> Meme(
                MemeInput(
                    media = LibraryRefInput(libraryItemId = d.libraryItemId),
                    captionTop = captionTop, captionBottom = captionBottom,
                    captionsBurned = false, source = d.source,
                ), null, null, null,
            )
            else -> null
        }
    }

    /**
     * Tries the stored path as given, then under filesDir/drafts/<draftId>, then under filesDir,
     * and takes the first candidate that is absolute and an existing regular file. For example, a
     * relative "v.mp4" fails the first candidate and can then match filesDir/drafts/d1/v.mp4.
     */
    private fun resolve(draftId: String, path: String): File? =
        listOf(File(path), File(File(ctx.filesDir, "drafts/$draftId"), path), File(ctx.filesDir, path))
            .firstOrNull { it.isAbsolute && it.isFile }

    private suspend fun enqueue(
        kind: String,
        draftId: String?,
        content: OutboxContent,
        targets: List<PostTargetSpec>,
        mediaId: String?,
        firstStep: String,
    ): SendHandle {
        // The sendId is a fresh random UUID; it serves both as the outbox primary key and as the
        // key for the worker's unique job name.
        val sendId = UUID.randomUUID().toString()
        // Every share-as-link target shares one chain id, created lazily for the first link
        // target. Two link targets therefore get the same id, and with no link targets linkChainId
        // stays null.
        var sharedChainId: String? = null
        val targetRows = targets.map { spec ->
            when {
                spec.shareAsLink -> {
                    val cid = sharedChainId ?: UUID.randomUUID().toString().also { sharedChainId = it }
                    // Post ids are created here, one per target, before anything is posted;
                    // postIdsJson stores them in target order.
                    OutboxTarget(postId = UUID.randomUUID().toString(), chainId = cid, parentId = spec.parentId, shareAsLink = true)
                }
                else -> OutboxTarget(
                    postId = UUID.randomUUID().toString(),
                    chainId = spec.chainId, friendId = spec.friendId, parentId = spec.parentId,
                )
            }
        }
        // createdAt and updatedAt start out equal; pendingFor later measures the one-minute grace
        // period for sent rows from updatedAt.
        val now = System.currentTimeMillis()
        dao.insert(
            OutboxEntity(
                sendId = sendId, draftId = draftId, kind = kind,
                contentJson = json.encodeToString(OutboxContent.serializer(), content),
                targetsJson = json.encodeToString(targetList, targetRows),
                postIdsJson = json.encodeToString(idList, targetRows.map { it.postId }),
                linkChainId = sharedChainId, mediaId = mediaId,
                state = "queued", step = firstStep, progress = 0f,
                errorCode = null, retryable = true, attempts = 0, tusUrl = null,
                tusOffset = 0L, shareUrl = null,
                createdAt = now, updatedAt = now,
            ),
        )
        // The row is inserted before the job is enqueued. KEEP leaves any existing job with the
        // same unique name in place, but with a fresh sendId there is normally none.
        SendWorker.enqueue(ctx, sendId, ExistingWorkPolicy.KEEP)
        return SendHandle(sendId)
    }

    /// Writes a row that has already failed with [code] (e.g. a missing or unready draft) and
    /// returns its handle.
    private suspend fun failedHandle(draftId: String?, code: String): SendHandle {
        // The failed row has no targets, retryable=false and no job, so it adds nothing to
        // pendingAll or pendingFor; observe still reports it as Failed with the given code.
        val sendId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        dao.insert(
            OutboxEntity(
                sendId = sendId, draftId = draftId, kind = "meme",
                contentJson = json.encodeToString(OutboxContent.serializer(), OutboxContent(kind = "meme")),
                targetsJson = "[]", postIdsJson = "[]", linkChainId = null, mediaId = null,
                state = "failed", step = "post", progress = 0f,
                errorCode = code, retryable = false, attempts = 0, tusUrl = null,
                tusOffset = 0L, shareUrl = null,
                createdAt = now, updatedAt = now,
            ),
        )
        return SendHandle(sendId)
    }

    /**
     * A missing row, whether never written or already deleted by discard, reads as a non-retryable
     * Failed "not_found".
     */
    override fun observe(sendId: String): Flow<SendState> =
        dao.observe(sendId).map { it?.toState() ?: SendState.Failed(AppError.Domain("not_found"), retryable = false) }

    /**
     * The age check only runs when the DAO emits, so a sent row drops out on the first emission at
     * or after 60s. For example, a row with updatedAt T is still shown at T+59s and gone at T+60s.
     * Only targets whose chainId matches are kept; friend-only targets, whose chainId is null,
     * never match.
     */
    override fun pendingFor(chainId: String): Flow<List<PendingPost>> =
        dao.observeAll().map { rows ->
            rows
                // A `sent` row stays visible for a grace period of one minute, then drops out.
                .filterNot { it.state == "sent" && System.currentTimeMillis() - it.updatedAt >= 60_000L }
                .flatMap { row ->
                    targetsOf(row).filter { it.chainId == chainId }.map { t ->
                        PendingPost(
                            sendId = row.sendId, chainId = chainId, postId = t.postId,
                            draftId = row.draftId, state = row.toState(), createdAt = row.createdAt,
                        )
                    }
                }
        }

    override suspend fun retry(sendId: String) {
        val row = dao.get(sendId) ?: return
        // A row that was already sent is never requeued. The retryable flag is not checked, so a
        // row that failed as non-retryable is still reset.
        if (row.state == "sent") return
        // copy carries step, tusUrl, tusOffset and mediaId over unchanged; only the state, the
        // error and the attempt count are reset.
        dao.upsert(row.copy(state = "queued", errorCode = null, retryable = true, attempts = 0, updatedAt = System.currentTimeMillis()))
        // REPLACE cancels any job still registered under this send's unique name and starts a new
        // one.
        SendWorker.enqueue(ctx, sendId, ExistingWorkPolicy.REPLACE)
    }

    override suspend fun discard(sendId: String) {
        val row = dao.get(sendId) ?: return
        // The job is cancelled before the row is deleted, so no queued job is left pointing at a
        // row that no longer exists.
        WorkManager.getInstance(ctx).cancelUniqueWork(SendWorker.uniqueName(sendId))
        dao.delete(sendId)
        // Drop the draft as well; a failure to delete it is ignored.
        row.draftId?.let { draftId ->
            runCatching { drafts.delete(draftId) }
        }
    }

    // ── persistence ↔ model mapping ──────────────────────────────────────────
    internal fun targetsOf(row: OutboxEntity): List<OutboxTarget> =
        runCatching { json.decodeFromString(targetList, row.targetsJson) }.getOrDefault(emptyList())

    /**
     * mediaId, video and poster are set only for a local export; remote and library content leave
     * all three null.
     */
    private data class Meme(
        val content: MemeInput,
        val video: File?,
        val poster: File?,
        val mediaId: String?,
    )
}
