package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// snake_case wire keys are remapped. Every field is required on the wire; nullable fields
// have no default and accept JSON null.
@Serializable
data class QueueItem(
    val id: String,
    val position: Int,
    val kind: String,
    @SerialName("canonical_url") val canonicalUrl: String?,
    @SerialName("app_id") val appId: String,
    @SerialName("content_kind") val contentKind: String?,
    @SerialName("content_id") val contentId: String?,
    @SerialName("start_seconds") val startSeconds: Int?,
    @SerialName("target_package") val targetPackage: String?,
    @SerialName("target_activity") val targetActivity: String?,
    val title: String?,
    @SerialName("author_name") val authorName: String?,
    @SerialName("thumb_url") val thumbUrl: String?,
    val note: String?,
    @SerialName("registry_version") val registryVersion: Int,
)
