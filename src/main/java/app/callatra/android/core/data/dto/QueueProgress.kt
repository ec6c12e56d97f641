/*
 * Carries a queue's progress, mapping snake_case keys to opened positions, last position,
 * completion time and update time.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only lastPosition and completedAt accept null; a missing required key makes decoding fail.
 */
@Serializable
data class QueueProgress(
    @SerialName("opened_positions") val openedPositions: List<Int>,
    @SerialName("last_position") val lastPosition: Int?,
    @SerialName("completed_at") val completedAt: String?,
    @SerialName("updated_at") val updatedAt: String,
)
