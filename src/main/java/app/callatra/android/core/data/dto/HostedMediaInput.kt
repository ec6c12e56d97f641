package app.callatra.android.core.data.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hosted media input. `kind` is always written and must be present when
 * reading; `faststart` is optional.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class HostedMediaInput(
    @Required override val kind: String = "hosted",
    @SerialName("media_id") val mediaId: String,
    @SerialName("duration_ms") val durationMs: Long,
    val width: Int,
    val height: Int,
    @SerialName("has_audio") val hasAudio: Boolean,
    // Left out of the output when null.
    @EncodeDefault(EncodeDefault.Mode.NEVER) val faststart: Boolean? = null,
) : MediaInput
