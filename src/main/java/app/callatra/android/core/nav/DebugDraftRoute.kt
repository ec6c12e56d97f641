package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Debug route for a draft, identified by its asset and kind. */
@Serializable
data class DebugDraftRoute(val asset: String, val kind: String)
