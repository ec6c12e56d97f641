/*
 * Maps the JSON key "users" to a required list of Profile entries.
 */
package app.callatra.android.core.data

import app.callatra.android.core.data.dto.Profile
import kotlinx.serialization.Serializable

@Serializable
data class UserList(val users: List<Profile>)
