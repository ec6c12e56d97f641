package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A short summary of a post. */
@Serializable
data class PostPreview(
    val id: String,
    val seq: Long,
    val kind: String,
    val state: String,
    val author: Profile?,
    val poster: MediaRef?,
    val text: String?,
    @SerialName("created_at") val createdAt: String,
)
