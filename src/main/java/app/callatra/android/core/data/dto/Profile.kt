package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's public identity. `username` is "" until one is chosen; `avatar_path` is a path in the
 * public avatars bucket, null when no avatar is set. Every key must be present.
 */
@Serializable
data class Profile(
    val id: String,
    val username: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("avatar_path") val avatarPath: String?,
)
