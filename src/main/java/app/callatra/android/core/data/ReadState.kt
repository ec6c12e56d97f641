package app.callatra.android.core.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The caller's read position in a chain after `mark_chain_read`; both keys are required.
 */
@Serializable
data class ReadState(
    @SerialName("last_read_seq") val lastReadSeq: Long,
    @SerialName("unread_count") val unreadCount: Int,
)
