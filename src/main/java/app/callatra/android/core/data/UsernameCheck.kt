/*
 * Serializable availability result; an absent reason decodes as null.
 */
package app.callatra.android.core.data

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheck(
    val available: Boolean,
    val reason: String? = null,
)
