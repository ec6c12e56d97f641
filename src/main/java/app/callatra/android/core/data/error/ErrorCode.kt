/*
 * String codes carried in AppError.Domain.code. userMessage matches them by exact, case-sensitive
 * equality, so "Banned" would not match BANNED and would get the generic copy. Each value must
 * equal the server's spelling for its own copy to appear. ALL gathers codes into one list.
 */
package app.callatra.android.core.data.error

/**
 * Domain error codes returned by the server.
 */
object ErrorCode {
    const val UNAUTHENTICATED = "unauthenticated"

    const val FORBIDDEN = "forbidden"
    const val NOT_FOUND = "not_found"
    const val INVALID_INPUT = "invalid_input"
    const val RATE_LIMITED = "rate_limited"

    const val BANNED = "banned"
    const val CONFLICT = "conflict"
    const val REAUTH_REQUIRED = "reauth_required"

    const val NOT_FRIENDS = "not_friends"
    const val USERNAME_TAKEN = "username_taken"

    const val MEDIA_MISSING = "media_missing"
    const val LIMIT_EXCEEDED = "limit_exceeded"

    const val TERMS_REQUIRED = "terms_required"

    const val BLOCKED = "blocked"
    const val USERNAME_RESERVED = "username_reserved"
    /**
     * The user copy for this code states the username rule (3–20 characters, lowercase letters,
     * numbers and _), so that text must change along with the rule.
     */
    const val USERNAME_INVALID = "username_invalid"

    const val CONFIRM_REQUIRED = "confirm_required"

    const val INVALID_CREDENTIALS = "invalid_credentials"
    const val MEDIA_INVALID = "media_invalid"

    const val EMAIL_TAKEN = "email_taken"

    const val EMAIL_INVALID = "email_invalid"
    /**
     * The user copy for this code states an 8-character minimum, so that sentence must be edited
     * if the required length changes.
     */
    const val WEAK_PASSWORD = "weak_password"
    const val SAME_PASSWORD = "same_password"
    const val NOT_AVAILABLE = "not_available"

    val ALL: List<String> = listOf(
        UNAUTHENTICATED, FORBIDDEN, NOT_FOUND, INVALID_INPUT, RATE_LIMITED,
        TERMS_REQUIRED, BANNED, BLOCKED, NOT_FRIENDS,
        USERNAME_TAKEN, USERNAME_RESERVED, USERNAME_INVALID,
        MEDIA_MISSING, MEDIA_INVALID, LIMIT_EXCEEDED,
        CONFLICT, REAUTH_REQUIRED, CONFIRM_REQUIRED,
    )
}
