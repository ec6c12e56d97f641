/*
 * Serializable configuration record whose snake_case JSON keys map to properties through
 * SerialName.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key, including limits.
 */
@Serializable
data class AppConfig(
    @SerialName("contract_version") val contractVersion: Int,
    @SerialName("required_terms_version") val requiredTermsVersion: Int,
    @SerialName("email_mode") val emailMode: String,
    @SerialName("anon_report_mode") val anonReportMode: String,
    val limits: Map<String, Long>,
)
