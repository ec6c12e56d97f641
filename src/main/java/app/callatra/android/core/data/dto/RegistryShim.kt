package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

// A registry shim entry: host, path and query parameter name.
@Serializable
data class RegistryShim(val host: String, val path: String, val param: String)
