package app.callatra.android.core.nav

import androidx.navigation.NavController
import app.callatra.android.core.data.Backend
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Hands resolved routes to the nav host: a route is [deliver]ed, the host collects [pending] and
 * consumes it with [take]. Also parks a route behind the auth gate ([requireAuthThen]) so it can be
 * resumed after sign-in ([takeAfterAuth]).
 */
@Singleton
class Navigator @Inject constructor(
    private val backend: Backend,
) {
    /**
     * A resolved route waiting for the nav host to pick up, or null. One slot: a newer route replaces
     * anything not yet taken.
     */
    private val _pending = MutableStateFlow<Any?>(null)
    val pending: StateFlow<Any?> = _pending

    /**
     * Counts sign-in requests; it grows by one each time [requireAuthThen] finds no session, so every
     * gated action triggers it again.
     */
    private val _authRequests = MutableStateFlow(0)
    val authRequests: StateFlow<Int> = _authRequests

    /** The route the user wanted before being sent to sign in, or null. */
    private val _afterAuth = MutableStateFlow<Any?>(null)
    val afterAuth: StateFlow<Any?> = _afterAuth

    fun deliver(route: Any) {
        _pending.value = route
    }

    /** Read and clear the pending route. */
    fun take(): Any? = _pending.value.also { _pending.value = null }

    /**
     * Returns the parked route once; later calls give null until another gated attempt parks one.
     */
    fun takeAfterAuth(): Any? = _afterAuth.value.also { _afterAuth.value = null }

    fun clear() {
        _pending.value = null
        _afterAuth.value = null
    }

    /**
     * Read from the backend on every access, never cached.
     */
    val signedIn: Boolean get() = backend.userId != null

    /**
     * Navigates to [route] if signed in; otherwise parks it in [afterAuth], bumps [authRequests] and
     * opens the auth route.
     */
    fun requireAuthThen(nav: NavController, route: Any) {
        if (signedIn) {
            nav.navigate(route)
        } else {
            // Parked before navigating, so the route is in place when the auth screen reads it; a
            // later gated attempt overwrites it.
            _afterAuth.value = route
            // StateFlow drops a value equal to the current one, so a counter rather than a flag
            // makes every gated attempt emit again.
            _authRequests.value++
            nav.navigate(AuthRoute) { launchSingleTop = true }
        }
    }

    companion object {
        /** Routes a signed-out user may view without the auth gate. */
        fun isAnonymous(route: Any?): Boolean =
            route is ChainRoute || route is ProfileRoute
    }
}
