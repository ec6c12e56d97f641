package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `p_input` of `report_content`. [targetType] is "post", "user" or "chain"; only the id field
 * matching it is set ([chainId] for a chain report). [alsoBlock] is true
 * or null, never false.
 */
@Serializable
data class ReportInput(
    @SerialName("target_type") val targetType: String,
    @SerialName("post_id") val postId: String? = null,
    @SerialName("reported_user_id") val reportedUserId: String? = null,
    @SerialName("chain_id") val chainId: String? = null,
    val reason: String,
    val details: String? = null,
    @SerialName("also_block") val alsoBlock: Boolean? = null,
)
