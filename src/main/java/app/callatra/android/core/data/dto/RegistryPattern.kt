package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A serializable URL pattern entry: the content kind it yields, the [hosts] it
 * applies to, the [path] to match with optional capture [groups] and [query],
 * the query parameter named by [queryGroup], and an optional [id] and
 * [canonical] URL.
 */
@Serializable
data class RegistryPattern(
    @SerialName("content_kind") val contentKind: String,
    val hosts: List<String>,
    val exact: Boolean = false,
    val path: String,
    val groups: List<String>? = null,
    val query: String? = null,
    @SerialName("query_group") val queryGroup: String = "id",
    val id: String? = null,
    val canonical: String? = null,
)
