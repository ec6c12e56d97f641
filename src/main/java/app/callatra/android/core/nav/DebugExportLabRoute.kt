package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Route to the debug export lab screen. */
@Serializable
data object DebugExportLabRoute
