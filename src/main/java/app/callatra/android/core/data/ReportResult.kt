/*
 * Decodes the JSON key "report_id" into reportId; without a default, the key is required.
 */
package app.callatra.android.core.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportResult(
	@SerialName("report_id")
	val reportId: String,
)
