/*
 * Describes the registry JSON document and turns its text into one RegistryFile through a shared
 * decoder.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * No field has a default, so text missing any of these keys fails to decode.
 */
@Serializable
data class RegistryFile(
    val version: Int,
    @SerialName("strip_params_global") val stripParamsGlobal: List<String>,
    val shims: List<RegistryShim>,
    @SerialName("denied_packages") val deniedPackages: List<String>,
    @SerialName("denied_package_regexes") val deniedPackageRegexes: List<String>,
    @SerialName("resolve_intermediate_hosts") val resolveIntermediateHosts: List<String>,
    val apps: List<RegistryApp>,
) {
    companion object {
        const val ASSET = "target-apps.json"
        const val WEB_APP_ID = "web"

        /**
         * Keys the model does not declare are skipped rather than rejected.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Throws on malformed JSON or on missing or mistyped fields.
         */
        fun parse(text: String): RegistryFile = json.decodeFromString(serializer(), text)
    }
}
