/*
 * Serializable route holding a single draft id string as its only argument.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data class EditorRoute(val draftId: String)
