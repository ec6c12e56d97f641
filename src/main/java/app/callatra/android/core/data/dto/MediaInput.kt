package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

/**
 * The request shape of a media field. `kind` selects one of three input types.
 */
@Serializable(with = MediaInputSerializer::class)
sealed interface MediaInput {
    /**
     * Must be "hosted", "remote" or "library_ref", or deserialization throws.
     */
    val kind: String
}
