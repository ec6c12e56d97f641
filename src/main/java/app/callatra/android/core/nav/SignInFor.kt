package app.callatra.android.core.nav

import androidx.navigation.NavController

/** Why a signed-out user is sent to sign in; each reason names the route to continue to afterwards. */
sealed interface SignInReason {
    /** To add [username] and send them memes: their profile opens again after sign-in. */
    data class ToChat(val username: String) : SignInReason
}

/**
 * Sends a signed-out user to sign in for [reason]. The route to continue to is parked through
 * [Navigator.requireAuthThen], so the nav host reopens it once signed in. With a null navigator
 * this does nothing.
 */
fun signInFor(navigator: Navigator?, nav: NavController, reason: SignInReason) {
    val route = when (reason) {
        is SignInReason.ToChat -> ProfileRoute(reason.username)
    }
    navigator?.requireAuthThen(nav, route)
}
