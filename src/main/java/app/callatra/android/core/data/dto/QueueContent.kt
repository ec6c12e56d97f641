/*
 * Serializable read model of a queue post, with its title, optional note, item count, items and
 * the viewer's optional progress.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * itemCount is decoded from its own JSON key and is never computed from items.size.
 */
@Serializable
data class QueueContent(
    val title: String,
    val note: String?,
    @SerialName("item_count") val itemCount: Int,
    val items: List<QueueItem>,
    @SerialName("my_progress") val myProgress: QueueProgress?,
)
