/*
 * Serializable route with no arguments; as a data object it has one instance.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data object FriendsRoute
