/*
 * Serializable description of an exported video and its poster; only faststart has a default, so
 * decoded input may omit it.
 */
package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

@Serializable
data class ExportedMedia(
    val videoFile: String,
    val posterFile: String,
    val durationMs: Long,
    val width: Int,
    val height: Int,
    val hasAudio: Boolean,
    val sizeBytes: Long,
    val faststart: Boolean = true,
    val captionsBurned: Boolean,
)
