package app.callatra.android.feature.profile

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavController
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.nav.Navigator
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.nav.ReportRoute
import app.callatra.android.core.nav.SettingsRoute
import app.callatra.android.core.send.ShareSheet
import app.callatra.android.core.ui.theme.McColors

private fun updateMenu(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updateBlockConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updateUnfriendConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun shareMyProfile(context: Context, vm: ProfileViewModel, menuOpen: MutableState<Boolean>) {
    updateMenu(menuOpen, false)
    // link() is called twice: once for the shared link and once inside the message text.
    ShareSheet.shareLink(context, vm.link(), "Add me on CallaTra: ${vm.link()}")
}

/**
 * With a null navigator this call does nothing.
 */
private fun requireProfileScreen(navigator: Navigator?, navController: NavController, p: ProfileView) {
    navigator?.requireAuthThen(navController, ProfileRoute(p.profile.username))
}

@Composable
private fun RowScope.ProfileTopBarActions(
    isMe: Boolean,
    navController: NavController,
    profileState: State<ProfileView?>,
    menuOpen: MutableState<Boolean>,
    vm: ProfileViewModel,
    context: Context,
    confirmBlock: MutableState<Boolean>,
    confirmUnfriend: MutableState<Boolean>,
) {
    if (isMe) {
        IconButton(onClick = { navController.navigate(SettingsRoute) }, modifier = Modifier.testTag("settings-button")) {
            Icon(Icons.Outlined.Settings, contentDescription = "Settings")
        }
    } else {
        // The overflow menu appears only for someone else's profile once it has loaded. While the
        // profile is null, no action button is shown.
        profileState.value?.let {
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { updateMenu(menuOpen, true) }, modifier = Modifier.testTag("profile-menu")) {
                    Icon(Icons.Default.MoreVert, contentDescription = "More")
                }
                DropdownMenu(
                    expanded = menuOpen.value,
                    onDismissRequest = { updateMenu(menuOpen, false) },
                    containerColor = McColors.inkRaised,
                ) {
                    DropdownMenuItem(
                        text = { Text("Share profile") },
                        onClick = { shareMyProfile(context, vm, menuOpen) },
                        leadingIcon = { Icon(Icons.Default.Share, null) },
                    )
                    // Sharing is open to anyone. Report, block and unfriend are offered only when
                    // signed in.
                    if (vm.signedIn) {
                        DropdownMenuItem(
                            text = { Text("Report profile") },
                            onClick = {
                                updateMenu(menuOpen, false)
                                profileState.value?.profile?.id?.let { navController.navigate(ReportRoute("user", it)) }
                            },
                            leadingIcon = { Icon(Icons.Default.Flag, null) },
                            modifier = Modifier.testTag("report-button"),
                        )
                        // `!= true` keeps Block visible when the relation or its flag is null. It
                        // is hidden only when blockedByMe is true.
                        if (profileState.value?.relation?.blockedByMe != true) {
                            DropdownMenuItem(
                                text = { Text("Block") }, onClick = { updateMenu(menuOpen, false); updateBlockConfirm(confirmBlock, true) },
                                leadingIcon = { Icon(Icons.Default.Block, null) }, modifier = Modifier.testTag("block-button"),
                            )
                        }
                        // Unfriend shows only for an exact "friends" value. A null relation or any
                        // other state hides it.
                        if (profileState.value?.relation?.friendship == "friends") {
                            DropdownMenuItem(text = { Text("Unfriend") }, onClick = { updateMenu(menuOpen, false); updateUnfriendConfirm(confirmUnfriend, true) })
                        }
                    }
                }
            }
        }
    }
}

private fun shareProfileLink(context: Context, vm: ProfileViewModel) {
    ShareSheet.shareLink(context, vm.link(), "Add me on CallaTra: ${vm.link()}")
}

private fun blockConfirmed(vm: ProfileViewModel, confirmBlock: MutableState<Boolean>) {
    // The confirmation is cleared before block() runs, so it closes whatever the call's outcome.
    updateBlockConfirm(confirmBlock, false)
    vm.block()
}

private fun unfriendConfirmed(vm: ProfileViewModel, confirmUnfriend: MutableState<Boolean>) {
    // The confirmation is cleared before unfriend() runs, as with blocking.
    updateUnfriendConfirm(confirmUnfriend, false)
    vm.unfriend()
}
