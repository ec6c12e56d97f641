/*
 * Holds one meme draft as a single immutable, serializable record: its state, source and optional
 * remote input, probed media info, trim window in milliseconds, captions, mute and crop flags,
 * export result and reply target.
 */
package app.callatra.android.core.draft

import app.callatra.android.core.data.dto.RemoteMediaInput
import app.callatra.android.core.data.dto.SourceInput
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, properties that have defaults may be missing from decoded input and
 * take those defaults.
 */
@Serializable
data class MemeDraft(
    val id: String,
    val version: Int = 1,
    val state: DraftState,
    val createdAt: Long,
    val updatedAt: Long,
    val sourceKind: SourceKind,
    val inputFile: String?,
    val probe: MediaProbe?,
    val trimStartMs: Long,
    val trimEndMs: Long,
    val captionTop: String?,
    val captionBottom: String?,
    val muted: Boolean = false,
    val cropEnabled: Boolean = true,
    val captureMeta: CaptureMeta? = null,
    val source: SourceInput,
    val remote: RemoteMediaInput?,
    val libraryItemId: String? = null,
    val exported: ExportedMedia?,
    val exportKey: String? = null,
    val mediaId: String? = null,
    val replyTo: ReplyTarget?,
    val presetChainId: String?,
    val presetChainSlug: String? = null,
)
