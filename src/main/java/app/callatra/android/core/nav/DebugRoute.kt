package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Route to the debug screen. */
@Serializable
data object DebugRoute
