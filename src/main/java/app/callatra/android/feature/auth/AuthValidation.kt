package app.callatra.android.feature.auth

import app.callatra.android.core.ui.components.USERNAME_REGEX

/** Field-level validation; each check returns an error message, or null when the value is valid. */
object AuthValidation {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$")

    fun email(v: String): String? = when {
        v.isBlank() -> "Enter your email."
        !EMAIL.matches(v.trim()) -> "That email doesn't look right."
        else -> null
    }

    fun password(v: String): String? = when {
        v.isEmpty() -> "Enter a password."
        v.length < 8 -> "Password must be at least 8 characters."
        else -> null
    }

    fun signInPassword(v: String): String? = if (v.isEmpty()) "Enter your password." else null

    /** Returns the message for the first rule the username breaks. */
    fun username(v: String): String? = when {
        v.isBlank() -> "Pick a username."
        v.length < 3 -> "Use at least 3 characters."
        // Comes before the regex so "Abc" gets the lowercase message.
        v != v.lowercase() -> "Use lowercase letters only."
        !USERNAME_REGEX.matches(v) -> "Use only lowercase letters, numbers and _."
        else -> null
    }
}
