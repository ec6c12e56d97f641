package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "package" is a Kotlin keyword, hence packageName; ".Main" under "a.b" gives "a.b.Main".
 */
@Serializable
data class RegistryComponentHint(
    @SerialName("package") val packageName: String,
    val activity: String,
) {
    // An activity name starting with '.' is relative to the package name.
    val className: String
        get() = if (activity.startsWith('.')) "$packageName$activity" else activity
}
