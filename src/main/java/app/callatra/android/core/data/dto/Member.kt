/*
 * Serializable member record holding a nested profile, a role string, the join time as text and
 * the last read sequence, read from snake_case JSON keys.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Member(
    val profile: Profile,
    val role: String,
    @SerialName("joined_at") val joinedAt: String,
    @SerialName("last_read_seq") val lastReadSeq: Long,
)
