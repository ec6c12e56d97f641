/*
 * One decoded page of chains; unlike InboxPage, "has_more" must be present, since hasMore has no
 * default.
 */
package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ChainView
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MyChains(
    val chains: List<ChainView>,
    @SerialName("has_more") val hasMore: Boolean,
)
