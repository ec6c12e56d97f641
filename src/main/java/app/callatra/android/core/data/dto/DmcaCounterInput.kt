package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Counter-notice input.
 */
@Serializable
data class DmcaCounterInput(
    @SerialName("statement") val statement: String,
    @SerialName("consent_jurisdiction") val consentJurisdiction: String,
    @SerialName("signature") val signature: String,
)
