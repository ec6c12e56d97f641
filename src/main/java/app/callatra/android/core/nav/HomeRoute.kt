/*
 * Serializable argument-free route; being a data object, its toString prints its name.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data object HomeRoute
