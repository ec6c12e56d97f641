package app.callatra.android.core.data.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

/**
 * The opt-in covers EncodeDefault, an experimental serialization API; without it the annotation on
 * note fails to compile.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class QueueInput(
    // Always expected in the payload and always written, even though it has a default.
    @Required override val kind: String = "queue",
    val title: String,
    // Left out of the output while unset.
    @EncodeDefault(EncodeDefault.Mode.NEVER) val note: String? = null,
    val items: List<QueueItemInput>,
) : PostContentInput
