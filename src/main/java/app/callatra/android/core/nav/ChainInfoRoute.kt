/*
 * Serializable route value carrying two required strings, a chain id and a slug.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class ChainInfoRoute(val chainId: String, val slug: String)
