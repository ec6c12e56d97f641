package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

// Serializable routes, no raw Strings.
// Navigation calls use the typed object directly, not a route pattern with {params}.
// Dynamic args (e.g. draftId) are data class fields.

@Serializable data object AuthRoute
