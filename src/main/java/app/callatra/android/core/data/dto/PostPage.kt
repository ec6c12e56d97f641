package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of posts. */
@Serializable
data class PostPage(
    val posts: List<Post>,
    @SerialName("has_more") val hasMore: Boolean,
)
