/*
 * Serializable Media implementation describing an item held by a provider, with a nullable page
 * URL and dimensions.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteMedia(
    @Required override val kind: String = "remote",
    val provider: String,
    @SerialName("provider_item_id") val providerItemId: String,
    @SerialName("page_url") val pageUrl: String?,
    val width: Int?, val height: Int?,
) : Media
