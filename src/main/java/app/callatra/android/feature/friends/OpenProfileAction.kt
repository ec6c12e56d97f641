package app.callatra.android.feature.friends

import androidx.navigation.NavController

import app.callatra.android.core.data.dto.FriendRequest
import app.callatra.android.core.nav.ProfileRoute

internal class OpenProfileAction(
    private val nav: NavController,
    private val request: FriendRequest,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(ProfileRoute(request.profile.username))
    }
}
