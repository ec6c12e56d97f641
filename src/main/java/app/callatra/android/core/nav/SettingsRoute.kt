/*
 * Serializable singleton route with no arguments, so every use shares one instance.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data object SettingsRoute
