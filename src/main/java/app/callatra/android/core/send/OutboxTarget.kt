package app.callatra.android.core.send

import kotlinx.serialization.Serializable

/** A single target of an outbox entry. */
@Serializable
data class OutboxTarget(
    val postId: String,
    val chainId: String? = null,
    val friendId: String? = null,
    val parentId: String? = null,
    val shareAsLink: Boolean = false,
)
