/*
 * Describes one inbox event decoded from JSON, mapping snake_case keys to camelCase properties.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields lack defaults, so with default Json settings their keys must be present, even as
 * null.
 */
@Serializable
data class InboxEvent(
    val id: Long,
    val type: String,
    val actor: Profile?,
    val chain: InboxChain?,
    val post: PostPreview?,
    @SerialName("dmca_notice_id") val dmcaNoticeId: String?,
    @SerialName("created_at") val createdAt: String
)
