package app.callatra.android.feature.profile

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.callatra.android.core.nav.EditProfileRoute
import app.callatra.android.core.nav.ProfileRoute

/**
 * Both destinations take the caller's NavController, so they navigate on the same back stack.
 */
fun NavGraphBuilder.profileGraph(nav: NavController) {
    composable<ProfileRoute> { ProfileScreen(nav) }
    composable<EditProfileRoute> { EditProfileScreen(nav) }
}
