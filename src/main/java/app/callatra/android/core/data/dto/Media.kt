package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

/**
 * The response shape of `media`. `kind` is the discriminator.
 */
@Serializable(with = MediaSerializer::class)
sealed interface Media {
    /**
     * Discriminator string that MediaSerializer is declared to use for choosing the concrete type.
     */
    val kind: String
}
