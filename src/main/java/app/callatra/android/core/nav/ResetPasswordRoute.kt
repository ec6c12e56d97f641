/*
 * Serializable route with no arguments; as a data object it has a single instance.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data object ResetPasswordRoute
