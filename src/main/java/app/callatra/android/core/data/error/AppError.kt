/*
 * Closed set of failure kinds: four fixed cases, Domain carrying a code and optional details, and
 * Unknown.
 */
package app.callatra.android.core.data.error

sealed interface AppError {
    data object Offline : AppError
    data object Timeout : AppError
    data object SessionExpired : AppError
    data object NotConfigured : AppError

    data class Domain(val code: String, val details: String? = null) : AppError
    data class Unknown(val message: String? = null) : AppError
}
