/*
 * One decoded page of inbox events; a missing "has_more" key makes hasMore false.
 */
package app.callatra.android.core.data

import app.callatra.android.core.data.dto.InboxEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InboxPage(val events: List<InboxEvent>, @SerialName("has_more") val hasMore: Boolean = false)
