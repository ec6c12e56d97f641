/*
 * Serializable navigation value whose only, required argument is a username string.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class ProfileRoute(val username: String)
