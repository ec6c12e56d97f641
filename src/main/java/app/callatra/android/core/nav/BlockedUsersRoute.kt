/*
 * Typed route with no arguments, navigated to by passing the object itself.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data object BlockedUsersRoute
