/*
 * Argument-free serializable singleton, so every navigation to this destination is identical.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data object CaptureDiagnosticsRoute
