package app.callatra.android.core.data.error

import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Maps any caught Throwable to an AppError. Order matters: transport failures
 * (no HTTP response) are Offline/Timeout; a server RestException with an error
 * code / auth failure is a Domain error; 5xx from a plain RestException is Unknown.
 *
 * Domain codes are found by a whole-word match against the known `ErrorCode.ALL`.
 */
object ErrorMapper {

    /**
     * Codes are joined into one whole-word alternation, so "rate_limited" matches in "error:
     * rate_limited." but not inside "xrate_limited".
     */
    private val CODE_PATTERN = Regex("\\b(${ErrorCode.ALL.joinToString("|")})\\b")

    fun map(t: Throwable): AppError {
        // Already mapped; returning its error unchanged lets an AppError pass through map()
        // repeatedly.
        if (t is AppException) return t.error
        // The cause chain is capped at 8 entries, so even a self-referencing cause stops here.
        val chain = generateSequence(t) { it.cause }.take(8).toList()

        // 1) Transport / client timeouts — no server response at all.
        if (chain.any { it is TimeoutCancellationException || it is SocketTimeoutException }) {
            // Timeouts are checked before offline causes, so a chain holding both maps to Timeout.
            return AppError.Timeout
        }
        if (chain.any { it is UnknownHostException || it is ConnectException }) return AppError.Offline

        // 2) PostgREST error (our 4xx/RPC errors).
        if (t is PostgrestRestException) {
            // The error field is searched before the message; the first known code found wins.
            val code = listOfNotNull(t.error, t.message).firstNotNullOfOrNull {
                CODE_PATTERN.find(it)?.value
            }
            if (code != null) {
                // Surrounding quotes are stripped and a literal "null" counts as no details, e.g.
                // "\"too long\"" becomes too long.
                val details = t.details?.toString()?.trim('"')?.takeIf { it != "null" }
                return AppError.Domain(code, details)
            }
            // Reached only when no known code is present.
            if (t.statusCode == 401) return AppError.SessionExpired
            return AppError.Unknown(t.error)
        }

        // 3) GoTrue auth API errors (login/signup).
        if (t is AuthRestException) {
            // Auth errors are mapped before the general RestException branch so they get
            // auth-specific codes.
            return AppError.Domain(authCode(t), t.description)
        } else if (t is RestException) {
            // Base RestException: constraint violations land here.
            val text = listOfNotNull(t.error, t.description, t.message).joinToString(" ")
            // A known code in any text wins; after that come the conflict checks, then status
            // codes.
            val code = CODE_PATTERN.find(text)?.value
                ?: run {
                    // Unique-violation — HTTP 409, no application code → conflict.
                    if (t.statusCode == 409 || text.contains("Duplicate", true) ||
                        text.contains("already exists", ignoreCase = true)
                    ) "conflict"
                    else when {
                        // Internal marker, turned into SessionExpired below and never returned as
                        // a Domain code.
                        t.statusCode == 401 -> "__session_expired"
                        t.statusCode == 404 -> "not_available"
                        t.statusCode == 429 -> "rate_limited"
                        // Returns from map() itself; the "server " prefix is what isRetryable
                        // tests for.
                        t.statusCode >= 500 -> return AppError.Unknown("server ${t.statusCode}")
                        else -> return AppError.Unknown(t.error)
                    }
                }
            if (code == "__session_expired") return AppError.SessionExpired
            return AppError.Domain(code)
        } else if (t is HttpRequestException) {
            // ktor-level failure before any response — still a connectivity
            // problem for the user.
            return AppError.Offline
        }

        // 4) Any other transport-layer IO failure.
        if (chain.any { it is IOException }) return AppError.Offline

        // 5) Everything else is Unknown.
        return AppError.Unknown(t.message)
    }

    private fun authCode(t: AuthRestException): String {
        // The lowercased text includes a missing description or message as empty.
        val all = "${t.error} ${t.description ?: ""} ${t.message ?: ""}".lowercase()
        // First match wins: "password should be different" hits same_password before
        // weak_password.
        return when {
            "invalid login" in all || "invalid_credentials" in all || "invalid_grant" in all ->
                "invalid_credentials"
            "already registered" in all || "user_already_exists" in all || "email_exists" in all ->
                "email_taken"
            "same_password" in all || "should be different" in all -> "same_password"
            "weak" in all || "password should" in all -> "weak_password"
            "email_address_invalid" in all || "invalid format" in all || "validate email" in all ->
                "email_invalid"
            "rate limit" in all || "over_email_send_rate_limit" in all || "too many" in all ->
                "rate_limited"
            else -> t.error  // unknown auth error flows up as raw
        }
    }

    /** True for transient failures worth a retry. */
    fun isRetryable(e: AppError): Boolean = when (e) {
        // Unknown counts only when it came from a 5xx status.
        AppError.Offline, AppError.Timeout -> true
        is AppError.Domain -> e.code == "rate_limited"
        is AppError.Unknown -> e.message?.startsWith("server ") == true
        else -> false
    }
}
