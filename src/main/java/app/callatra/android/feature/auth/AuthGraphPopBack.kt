package app.callatra.android.feature.auth

import androidx.navigation.NavController

/** Step one back inside the auth graph. */
internal suspend fun authGraphPopBack(nav: NavController) {
    // The returned Boolean is dropped; with nothing to pop, this does nothing.
    nav.popBackStack()
}
