/*
 * Serializable record of a chain's id, slug, title and direct flag, read from the key is_direct.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InboxChain(
    val id: String,
    val slug: String,
    val title: String,
    @SerialName("is_direct") val isDirect: Boolean,
)
