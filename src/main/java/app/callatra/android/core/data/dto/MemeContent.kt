/*
 * Serializable meme payload with media, optional captions, a burned-in flag and source, under
 * snake_case JSON keys.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key, even null captions, must appear when decoding.
 */
@Serializable
data class MemeContent(
    val media: Media,
    @SerialName("caption_top") val captionTop: String?,
    @SerialName("caption_bottom") val captionBottom: String?,
    @SerialName("captions_burned") val captionsBurned: Boolean,
    val source: Source,
)
