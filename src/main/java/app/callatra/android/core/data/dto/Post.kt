package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single post in a chain. Its content is carried in the `meme` or the `queue` block; `state` is reported by the server and
 * rendered as received.
 */
@Serializable
data class Post(
    val id: String,
    @SerialName("chain_id") val chainId: String,
    val seq: Long,
    val kind: String,
    val state: String,
    val author: Profile?,
    @SerialName("parent_id") val parentId: String?,
    val parent: PostPreview?,
    @SerialName("forwarded_from") val forwardedFrom: String?,
    @SerialName("created_at") val createdAt: String,
    val meme: MemeContent?,
    val queue: QueueContent?,
    val viewer: PostViewer,
)
