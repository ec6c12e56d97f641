/*
 * Decoded member list; an absent "members" key yields an empty list.
 */
package app.callatra.android.core.data

import app.callatra.android.core.data.dto.Member
import kotlinx.serialization.Serializable

@Serializable
data class Members(val members: List<Member> = emptyList())
