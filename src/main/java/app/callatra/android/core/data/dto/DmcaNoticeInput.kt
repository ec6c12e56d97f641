package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Notice-of-infringement input.
 */
@Serializable
data class DmcaNoticeInput(
    @SerialName("claimant_name") val claimantName: String,
    @SerialName("claimant_email") val claimantEmail: String,
    @SerialName("work_description") val workDescription: String,
    @SerialName("target_post_ids") val targetPostIds: List<String>,
    @SerialName("statement_good_faith") val statementGoodFaith: Boolean,
    @SerialName("statement_perjury") val statementPerjury: Boolean,
    @SerialName("signature") val signature: String,
)
