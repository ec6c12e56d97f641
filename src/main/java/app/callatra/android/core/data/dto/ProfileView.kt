package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A profile as the caller sees it. [relation] is null for a signed-out viewer.
 */
@Serializable
data class ProfileView(
    val profile: Profile,
    val relation: ProfileRelation?,
)

/**
 * How the viewer stands to a profile. [friendship] is one of "none", "friends", "pending_in"
 * (they asked the viewer) or "pending_out" (the viewer asked them).
 */
@Serializable
data class ProfileRelation(
    @SerialName("is_me") val isMe: Boolean,
    val friendship: String,
    @SerialName("blocked_by_me") val blockedByMe: Boolean,
)
