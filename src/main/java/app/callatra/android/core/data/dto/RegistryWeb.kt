/*
 * Serializable holder mapping the JSON key login_wall to one string property.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegistryWeb(@SerialName("login_wall") val loginWall: String)
