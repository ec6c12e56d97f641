package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Library item as sent on the wire. Multi-word fields are mapped to
 * snake_case keys with `@SerialName`.
 *
 * attribution is nullable and round-trips as `null` rather than being
 * coerced to an empty string. Every field is required when decoding.
 */
@Serializable
data class LibraryItem(
    val id: String,
    val title: String,
    val tags: List<String>,
    @SerialName("video_path") val videoPath: String,
    @SerialName("poster_path") val posterPath: String,
    val width: Int,
    val height: Int,
    @SerialName("duration_ms") val durationMs: Long,
    @SerialName("has_audio") val hasAudio: Boolean,
    val license: String,
    val attribution: String?,
)
