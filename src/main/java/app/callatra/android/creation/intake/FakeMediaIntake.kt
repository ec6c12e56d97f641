package app.callatra.android.creation.intake

import android.content.Context
import app.callatra.android.core.config.Limits
import app.callatra.android.core.draft.CaptureMeta
import app.callatra.android.core.draft.DraftState
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.draft.MemeDraft
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * [MediaIntake] without probing or transcoding: a file or content uri is copied to the draft's
 * `input.mp4` as is, remote media is only referenced, and a new draft is stored in INPUT_READY.
 * The only checks are those that need no decoding: readability, the import byte ceiling and,
 * when the capture meta tells the duration, the clip length bounds.
 */
class FakeMediaIntake @Inject constructor(
    @ApplicationContext private val context: Context,
    private val drafts: DraftStore,
) : MediaIntake {

    override suspend fun intake(request: IntakeRequest): IntakeResult = withContext(Dispatchers.IO) {
        val id = request.draftId ?: UUID.randomUUID().toString()
        val dir = File(context.filesDir, "drafts/$id")
        val limits = Limits.DEFAULT
        val input = File(dir, INPUT)
        when (val inp = request.input) {
            is IntakeInput.LocalFile -> {
                if (!inp.file.isFile || !inp.file.canRead()) {
                    return@withContext IntakeResult.Rejected(IntakeError.UNREADABLE)
                }
                if (inp.file.length() > limits.importMaxBytes) {
                    return@withContext IntakeResult.Rejected(IntakeError.TOO_LARGE)
                }
                // A screen recording already sits in its draft folder; anything else is copied in.
                if (inp.file.canonicalFile != input.canonicalFile) {
                    dir.mkdirs()
                    inp.file.copyTo(input, overwrite = true)
                }
            }
            is IntakeInput.Content -> {
                dir.mkdirs()
                val copied = runCatching {
                    context.contentResolver.openInputStream(inp.uri)?.use { src ->
                        input.outputStream().use { src.copyTo(it) }
                    }
                }.getOrNull()
                if (copied == null) {
                    dir.deleteRecursively()
                    return@withContext IntakeResult.Rejected(IntakeError.UNREADABLE)
                }
                if (copied > limits.importMaxBytes) {
                    dir.deleteRecursively()
                    return@withContext IntakeResult.Rejected(IntakeError.TOO_LARGE)
                }
            }
            is IntakeInput.Remote -> Unit
        }
        // A screen recording leaves its meta.json beside input.mp4; it is a superset of CaptureMeta.
        val meta = request.captureMeta ?: File(dir, META).takeIf { it.isFile }?.let { f ->
            runCatching { metaJson.decodeFromString(CaptureMeta.serializer(), f.readText()) }.getOrNull()
        }
        meta?.durationMs?.let { ms ->
            val error = when {
                ms < limits.videoMinMs -> IntakeError.TOO_SHORT
                ms > limits.importMaxMs -> IntakeError.TOO_LONG
                else -> null
            }
            if (error != null) {
                dir.deleteRecursively()
                return@withContext IntakeResult.Rejected(error)
            }
        }
        val now = System.currentTimeMillis()
        val draft = drafts.create(
            MemeDraft(
                id = id,
                state = DraftState.INPUT_READY,
                createdAt = now,
                updatedAt = now,
                sourceKind = request.sourceKind,
                inputFile = if (request.input is IntakeInput.Remote) null else input.absolutePath,
                probe = null,
                trimStartMs = meta?.suggestedTrimStartMs ?: 0L,
                trimEndMs = meta?.suggestedTrimEndMs ?: 0L,
                captionTop = null,
                captionBottom = null,
                captureMeta = meta,
                source = request.source,
                remote = (request.input as? IntakeInput.Remote)?.media,
                exported = null,
                replyTo = request.replyTo,
                presetChainId = request.presetChainId,
            ),
        )
        IntakeResult.Accepted(draft)
    }

    private companion object {
        const val INPUT = "input.mp4"
        const val META = "meta.json"
        val metaJson = Json { ignoreUnknownKeys = true }
    }
}
