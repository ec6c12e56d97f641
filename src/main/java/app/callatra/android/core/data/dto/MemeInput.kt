/*
 * Serializable meme input that implements PostContentInput and carries media, captions and source.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemeInput(
    @Required override val kind: String = "meme",
    val media: MediaInput,
    @SerialName("caption_top") val captionTop: String? = null,
    @SerialName("caption_bottom") val captionBottom: String? = null,
    @SerialName("captions_burned") val captionsBurned: Boolean,
    val source: SourceInput,
) : PostContentInput
