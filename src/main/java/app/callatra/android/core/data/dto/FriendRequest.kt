/*
 * Serializable friend request pairing a profile with its created_at timestamp, kept as an unparsed
 * string.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendRequest(
    val profile: Profile,
    @SerialName("created_at") val createdAt: String,
)
