/*
 * Serializable route carrying one draft id, with equality decided by that id.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data class LibraryRoute(val draftId: String)
