/*
 * Serializable route object with no fields, so it needs no arguments when navigated.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data object LicensesRoute
