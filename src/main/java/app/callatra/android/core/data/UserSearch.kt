/*
 * Maps the JSON key "users" to a required list of ProfileView entries.
 */
package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ProfileView
import kotlinx.serialization.Serializable

@Serializable
data class UserSearch(val users: List<ProfileView>)
