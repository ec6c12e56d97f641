/*
 * Serializable route without arguments; as a data object, its toString prints just its name.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data object ShareInspectorRoute
