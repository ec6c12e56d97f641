package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Route to the Create Chain flow. */
@Serializable
data object CreateChainRoute
