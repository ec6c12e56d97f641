/*
 * Turns failures into short UI text in two steps: ErrorMapper.map first sorts a Throwable into an
 * AppError, then userMessage picks a fixed sentence for that error. Each fixed error kind has its
 * own sentence. Domain errors are looked up by their code string against the ErrorCode constants,
 * and any code not listed gets the same generic copy as Unknown.
 */
package app.callatra.android.core.data.error

/** Extension form of [ErrorMapper.map]. */
fun Throwable.toAppError(): AppError = ErrorMapper.map(this)

/**
 * Short, non-technical user-facing copy: say what happened and offer a way
 * forward.
 */
fun AppError.userMessage(): String = when (this) {
    // AppError is sealed, so this when needs no else. Adding a new AppError subtype makes it a
    // compile error until the new type gets a branch here.
    AppError.Offline -> "You're offline. Check your connection and try again."
    AppError.Timeout -> "That took too long. Try again."
    AppError.SessionExpired -> "You were signed out. Sign in again to continue."
    AppError.NotConfigured -> "The app isn't connected to a server yet."
    is AppError.Unknown -> "Something went wrong. Try again."
    is AppError.Domain -> when (code) {
        // Codes are plain strings, so this inner when needs an else: an empty, misspelled or new
        // code gets the generic copy. Domain.details and Unknown.message are never read here, so
        // no server-supplied text reaches the user.
        ErrorCode.EMAIL_TAKEN -> "There's already an account with this email. Sign in instead."
        ErrorCode.UNAUTHENTICATED -> "Sign in to do that."
        ErrorCode.EMAIL_INVALID -> "That email doesn't look right."
        ErrorCode.USERNAME_TAKEN -> "That username is taken. Try another."
        ErrorCode.RATE_LIMITED -> "Slow down a little. Try again in a few minutes."
        ErrorCode.LIMIT_EXCEEDED -> "You've hit a limit for now. Try again later."
        ErrorCode.REAUTH_REQUIRED -> "For your safety, enter your password again."
        ErrorCode.BANNED -> "Your account can't do that right now."
        ErrorCode.CONFIRM_REQUIRED -> "Please confirm first."
        ErrorCode.WEAK_PASSWORD -> "Pick a stronger password: at least 8 characters."
        ErrorCode.NOT_AVAILABLE -> "This isn't available right now. Try again later."
        ErrorCode.INVALID_INPUT -> "Something in that wasn't right. Check it and try again."
        ErrorCode.CONFLICT -> "That changed in the meantime. Refresh and try again."
        ErrorCode.MEDIA_MISSING -> "The video didn't finish uploading. Try again."
        ErrorCode.TERMS_REQUIRED -> "Please accept the updated terms first."
        ErrorCode.BLOCKED -> "You can't interact with this person."
        ErrorCode.USERNAME_INVALID -> "Use 3–20 characters: lowercase letters, numbers and _."
        ErrorCode.INVALID_CREDENTIALS -> "That email and password don't match."
        ErrorCode.MEDIA_INVALID -> "This video couldn't be checked. Try a different clip."
        ErrorCode.SAME_PASSWORD -> "Pick a password you haven't used here before."
        ErrorCode.USERNAME_RESERVED -> "That username isn't available. Try another."
        ErrorCode.FORBIDDEN -> "You can't do that here."
        ErrorCode.NOT_FOUND -> "That's gone, or it's private."
        ErrorCode.NOT_FRIENDS -> "You need to be friends first. Send a friend request."
        else -> "Something went wrong. Try again."
    }
}

/** Convenience: map a throwable straight to UI copy. */
fun Throwable.userMessage(): String = toAppError().userMessage()
