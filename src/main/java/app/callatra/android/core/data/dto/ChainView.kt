/*
 * Pairs a chain with viewer data, a preview list of member profiles and a nullable last post.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChainView(
    val chain: Chain,
    val viewer: ChainViewer,
    @SerialName("members_preview") val membersPreview: List<Profile>,
    @SerialName("last_post") val lastPost: PostPreview?,
)
