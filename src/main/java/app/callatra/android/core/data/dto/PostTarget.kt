package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Identifies a post and, optionally, the chain, friend or parent post it is addressed to.
 * Optional ids default to null.
 */
@Serializable
data class PostTarget(
    @SerialName("post_id") val postId: String,
    @SerialName("chain_id") val chainId: String? = null,
    @SerialName("friend_id") val friendId: String? = null,
    @SerialName("parent_id") val parentId: String? = null,
)
