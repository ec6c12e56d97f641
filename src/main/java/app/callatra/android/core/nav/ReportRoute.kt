/*
 * Serializable route: target type and id are required, while chain slug and preset reason default
 * to null.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class ReportRoute(
    val targetType: String,
    val targetId: String,
    val chainSlug: String? = null,
    val presetReason: String? = null,
)
