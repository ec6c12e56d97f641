/*
 * Holds one chain record decoded by kotlinx.serialization, mapping the snake_case JSON keys to
 * camelCase properties through @SerialName.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only createdBy and lastPostAt accept JSON null, and no property has a default, so default
 * decoding settings require every key to be present.
 */
@Serializable
data class Chain(
    val id: String,
    val slug: String,
    val title: String,
    val visibility: String,
    @SerialName("reply_policy") val replyPolicy: String,
    @SerialName("is_direct") val isDirect: Boolean,
    @SerialName("created_by") val createdBy: String?,
    @SerialName("member_count") val memberCount: Int,
    @SerialName("post_count") val postCount: Int,
    @SerialName("last_seq") val lastSeq: Long,
    @SerialName("last_post_at") val lastPostAt: String?,
    @SerialName("created_at") val createdAt: String,
)
