/*
 * Declares a serializable, field-free singleton, so it carries no navigation arguments.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data object EditProfileRoute
