package app.callatra.android.core.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `get_my_reports` reply: an object wrapping the caller's reports; "reports" is required.
 */
@Serializable
data class MyReports(val reports: List<MyReport>)

/**
 * One report the caller filed: what it targets ("post", "user" or "chain", as in
 * [app.callatra.android.core.data.dto.ReportInput]), why, and where it stands.
 */
@Serializable
data class MyReport(
    val id: String,
    @SerialName("target_type") val targetType: String,
    val reason: String,
    val status: String,
    @SerialName("created_at") val createdAt: String,
)
