/*
 * Serializable record describing hosted video media in a bucket: video and poster paths, duration,
 * size, audio flag, and optional ids and byte count.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HostedMedia(
    @Required override val kind: String = "hosted",
    val bucket: String,
    @SerialName("media_id") val mediaId: String?,
    @SerialName("library_item_id") val libraryItemId: String?,
    @SerialName("video_path") val videoPath: String,
    @SerialName("poster_path") val posterPath: String,
    @SerialName("duration_ms") val durationMs: Long,
    val width: Int,
    val height: Int,
    @SerialName("has_audio") val hasAudio: Boolean,
    val bytes: Long?,
    val verified: Boolean,
) : Media
