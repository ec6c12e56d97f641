package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A clip hosted by an outside provider, sent as given; the request mirror of [RemoteMedia].
 * `kind` is always written.
 */
@Serializable
data class RemoteMediaInput(
    @Required override val kind: String = "remote",
    val provider: String,
    @SerialName("provider_item_id") val providerItemId: String,
    @SerialName("page_url") val pageUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
) : MediaInput
