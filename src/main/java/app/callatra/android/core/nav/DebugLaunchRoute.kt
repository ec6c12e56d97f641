package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Debug route that launches straight into a fixed [url]. */
@Serializable
data class DebugLaunchRoute(val url: String)
