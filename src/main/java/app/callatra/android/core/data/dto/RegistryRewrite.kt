package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A host rewrite. `when == "app_missing"` limits it to when the app is missing.
@Serializable
data class RegistryRewrite(
    val host: String,
    val exact: Boolean = false,
    @SerialName("when") val condition: String? = null,
    @SerialName("to_host") val toHost: String,
    val path: List<String>? = null,
) {
    /**
     * Exact, case-sensitive match, so a null or any other condition value gives false.
     */
    val onlyIfAppMissing: Boolean get() = condition == "app_missing"
}
