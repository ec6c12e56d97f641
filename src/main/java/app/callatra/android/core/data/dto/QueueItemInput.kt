/*
 * Describes one queue item as a serializable payload whose Kotlin properties map to snake_case
 * JSON keys.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueueItemInput(
    val kind: String,
    @Required @SerialName("canonical_url") val canonicalUrl: String? = null,
    @SerialName("app_id") val appId: String,
    @Required @SerialName("content_kind") val contentKind: String? = null,
    @Required @SerialName("content_id") val contentId: String? = null,
    @Required @SerialName("start_seconds") val startSeconds: Int? = null,
    @Required @SerialName("target_package") val targetPackage: String? = null,
    @Required @SerialName("target_activity") val targetActivity: String? = null,
    @Required val title: String? = null,
    @Required @SerialName("author_name") val authorName: String? = null,
    @Required @SerialName("thumb_url") val thumbUrl: String? = null,
    @Required val note: String? = null,
    @SerialName("registry_version") val registryVersion: Int,
)
