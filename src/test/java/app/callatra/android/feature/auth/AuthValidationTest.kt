/*
 * Checks, case by case, which message each AuthValidation check returns for a given input, where
 * null means the input passes.
 */
package app.callatra.android.feature.auth

import org.junit.Assert.assertEquals
import org.junit.Test

/** The field rules the auth and onboarding forms check before any call. */
class AuthValidationTest {
    @Test
    fun eachFieldGetsTheMessageOfTheFirstRuleItBreaks() {
        assertEquals(
            listOf("Enter your email.", "That email doesn't look right.", "That email doesn't look right.", null),
            listOf(" ", "ada@example", "a b@example.com", " ada@example.com ").map(AuthValidation::email),
        )
        // Empty input gets its own message before the length check. The floor is 8: "1234567"
        // fails and "12345678" passes.
        assertEquals(
            listOf("Enter a password.", "Password must be at least 8 characters.", null),
            listOf("", "1234567", "12345678").map(AuthValidation::password),
        )
        // Signing in takes any non-empty password: the server judges it.
        assertEquals(listOf("Enter your password.", null), listOf("", "1").map(AuthValidation::signInPassword))
        // Checks run in order: empty, under 3, uppercase, then the character set. 21 letters fail
        // with the character-set message, so over-length shares that message, and "ada_2" shows
        // that digits and _ pass.
        assertEquals(
            listOf(
                "Pick a username.", "Use at least 3 characters.", "Use lowercase letters only.",
                "Use only lowercase letters, numbers and _.", "Use only lowercase letters, numbers and _.", null,
            ),
            listOf("", "ab", "Ada", "ada-b", "a".repeat(21), "ada_2").map(AuthValidation::username),
        )
    }
}
