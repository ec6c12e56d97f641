/*
 * Holds a serializable source record in which every key must be present when decoding, and all
 * values except kind may be null.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Source(
    val kind: String,
    @Required val url: String? = null,
    @Required @SerialName("app_id") val appId: String? = null,
    @Required @SerialName("package") val packageName: String? = null,
    @Required val label: String? = null,
    @Required @SerialName("start_seconds") val startSeconds: Int? = null,
    @Required @SerialName("library_provider") val libraryProvider: String? = null,
    @Required @SerialName("library_item_id") val libraryItemId: String? = null,
)
