/*
 * Holds one deserialized page of a chain's posts, with flags saying whether more posts exist
 * before or after it, plus an optional focus post.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChainPage(
    @SerialName("chain_view") val chainView: ChainView,
    val posts: List<Post>,
    @SerialName("has_more_before") val hasMoreBefore: Boolean,
    @SerialName("has_more_after") val hasMoreAfter: Boolean,
    @SerialName("focus_post") val focusPost: Post?,
)
