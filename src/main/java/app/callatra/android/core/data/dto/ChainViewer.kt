/*
 * Serializable model of a viewer's standing in a chain: membership, an optional role, posting and
 * mute flags, and read progress.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map to these properties through SerialName.
 */
@Serializable
data class ChainViewer(
    @SerialName("is_authenticated") val isAuthenticated: Boolean,
    @SerialName("is_member") val isMember: Boolean,
    val role: String?,
    @SerialName("can_post") val canPost: Boolean,
    val muted: Boolean,
    @SerialName("last_read_seq") val lastReadSeq: Long,
    @SerialName("unread_count") val unreadCount: Int,
)
