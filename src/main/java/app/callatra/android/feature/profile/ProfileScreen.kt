/*
 * Builds the public profile screen and the edit-profile screen, and registers both as typed routes
 * in the navigation graph. ProfileScreen collects ProfileViewModel's profile, notFound, error and
 * busy flows, picks an empty, error, loading or content view, and uses the viewer's relation to
 * choose which action buttons appear. The top-bar menu and the two confirm dialogs share
 * MutableState flags owned by ProfileScreen: menu items set a flag, and the dialog clears it
 * before calling block or unfriend on the view model. EditProfileScreen seeds saveable
 * display-name and username fields from the loaded Me, sends username edits to the view model as
 * they are typed, and passes both fields to save; its saved and done flows go to collectors built
 * on the app view model and the NavController.
 */
package app.callatra.android.feature.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.callatra.android.core.config.Limits
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.nav.EditProfileRoute
import app.callatra.android.core.nav.LocalAppViewModel
import app.callatra.android.core.nav.LocalNavigator
import app.callatra.android.core.nav.ProfileRoute
import app.callatra.android.core.nav.ReportRoute
import app.callatra.android.core.nav.SettingsRoute
import app.callatra.android.core.nav.SignInReason
import app.callatra.android.core.nav.signInFor
import app.callatra.android.core.send.ShareSheet
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FormColumn
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.components.StickerTextButton
import app.callatra.android.core.ui.components.UsernameField
import app.callatra.android.core.ui.components.UsernameStatus
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.StickerElevation
import app.callatra.android.core.ui.theme.sticker

/**
 * Each destination gets its own view model from the hiltViewModel default, scoped to its back
 * stack entry, so the two screens never share a view model instance.
 */
fun NavGraphBuilder.profileGraph(nav: NavController) {
    composable<ProfileRoute> { ProfileScreen(nav) }
    composable<EditProfileRoute> { EditProfileScreen(nav) }
}

@Composable
fun ProfileScreen(nav: NavController, vm: ProfileViewModel = hiltViewModel()) {
    val ctx = LocalContext.current
    val navigator = LocalNavigator.current
    // The profile is kept as a State object and also read through a delegate, so
    // ProfileTopBarActions can read the current value inside its click lambdas instead of a value
    // captured at composition.
    val profileState = vm.profile.collectAsStateWithLifecycle()
    val pv by profileState
    val notFound by vm.notFound.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    // Held as state objects because ProfileTopBarActions sets them.
    val menu = remember { mutableStateOf(false) }
    // Both dialog flags use rememberSaveable, so an open confirm dialog survives configuration
    // changes; the menu flag above uses plain remember, so the dropdown closes on recreation.
    val confirmBlock = rememberSaveable { mutableStateOf(false) }
    val confirmUnfriend = rememberSaveable { mutableStateOf(false) }

    // LaunchedEffect(Unit) starts each collection once when the screen enters composition and
    // cancels it when the screen leaves.
    LaunchedEffect(Unit) { vm.messages.collect(ProfileSnackbarCollector(snack)) }
    // Each emitted chain slug opens that chain on this screen's `nav`.
    LaunchedEffect(Unit) { vm.open.collect(ProfileNavigateCollector(nav)) }

    // The delegated property cannot be smart-cast, so it is copied to a local; after the null
    // checks in the when below, `view.profile` compiles without `!!`.
    val view = pv
    // False when no profile has loaded yet or when relation is null (signed out), so both of those
    // cases get the other user's title and menu.
    val me = view?.relation?.isMe == true

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            McTopBar(
                title = if (me) "You" else "@${vm.username}",
                onBack = { nav.popBackStack() },
                actions = { ProfileTopBarActions(me, nav, profileState, menu, vm, ctx, confirmBlock, confirmUnfriend) },
            )
            // Branch order matters: notFound wins even if an error is also set, and the error view
            // appears only while no profile is held. A failed reload after a profile is shown
            // keeps the content on screen.
            when {
                notFound -> EmptyState("No one here", "There's no account called @${vm.username}.", emoji = "👻")
                // The `!!` is needed because `error` is a delegated property; the same condition
                // has just checked it for null.
                view == null && error != null -> ErrorState(error!!, onRetry = vm::load)
                view == null -> FullScreenLoading()
                else -> Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A tilted sticker plate in the profile's chain accent around the avatar.
                    Box(
                        Modifier
                            .rotate(-3f)
                            .sticker(fill = McColors.chainAccent(view.profile.username), shape = McShapes.lg, shadow = StickerElevation.s3)
                            .padding(10.dp),
                    ) {
                        Avatar(
                            url = vm.avatar(view.profile.avatarPath),
                            name = view.profile.username,
                            size = 128.dp,
                            accent = McColors.chainAccent(view.profile.username),
                        )
                    }
                    // Blank display names fall back to the username before uppercasing:
                    // displayName "" with username "abc" shows "ABC".
                    Text(
                        view.profile.displayName.ifBlank { view.profile.username }.uppercase(),
                        style = MaterialTheme.typography.displayMedium,
                        textAlign = TextAlign.Center,
                    )
                    Text("@${view.profile.username}", color = McColors.muted, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))

                    // Cases are checked top down. Signed-out comes first, own profile next, then
                    // blocked before any friendship state, so a blocked friend sees Unblock rather
                    // than Send meme. Any friendship value other than the three strings, null
                    // included, falls through to Add friend.
                    when {
                        // Not signed in: there is no relation to act on.
                        view.relation == null -> {
                            Text(
                                "Sign in to add @${view.profile.username} and send memes.",
                                color = McColors.muted,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            StickerButton(
                                text = "Sign in",
                                onClick = { signInFor(navigator, nav, SignInReason.ToChat(view.profile.username)) },
                                modifier = Modifier.testTag("sign-in"),
                            )
                        }
                        view.relation?.isMe == true -> {
                            StickerButton("Edit profile", { nav.navigate(EditProfileRoute) }, Modifier.testTag("edit-profile"), icon = Icons.Rounded.Edit)
                            StickerSecondaryButton("Share my profile", { shareProfileLink(ctx, vm) }, icon = Icons.Rounded.Share)
                        }
                        view.relation?.blockedByMe == true -> {
                            Text("You blocked @${view.profile.username}.", color = McColors.muted, style = MaterialTheme.typography.bodyLarge)
                            // One busy flag drives every relation action here, so a running
                            // request shows a spinner on whichever button is visible.
                            StickerSecondaryButton("Unblock", vm::unblock, Modifier.testTag("unblock"), loading = busy)
                        }
                        view.relation?.friendship == "friends" -> {
                            Text("You're friends.", color = McColors.mint, style = MaterialTheme.typography.bodyLarge)
                            StickerButton("Send meme", vm::sendMeme, Modifier.testTag("send-meme"), loading = busy)
                        }
                        view.relation?.friendship == "pending_in" -> {
                            Text("@${view.profile.username} wants to be friends.", style = MaterialTheme.typography.bodyLarge)
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Decline is only disabled while busy; the loading spinner appears
                                // on Accept alone.
                                StickerSecondaryButton("Decline", vm::decline, enabled = !busy)
                                StickerButton("Accept", vm::accept, Modifier.testTag("accept"), loading = busy)
                            }
                        }
                        view.relation?.friendship == "pending_out" -> {
                            Text("Friend request sent.", color = McColors.muted, style = MaterialTheme.typography.bodyLarge)
                            // Cancelling an outgoing request goes through the same vm.unfriend
                            // call as removing a friend, without the confirm dialog.
                            StickerSecondaryButton("Cancel request", vm::unfriend, loading = busy)
                        }
                        else -> StickerButton("Add friend", vm::add, Modifier.testTag("add-friend"), icon = Icons.Rounded.PersonAdd, loading = busy)
                    }
                }
            }
        }
        // Drawn last inside the Box, so snackbars overlay the content at the bottom, above the
        // navigation bar inset.
        SnackbarHost(snack, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
    // Dialogs sit outside the Box and show whenever their flag is true. Dismissing only clears the
    // flag and never calls the view model.
    if (confirmBlock.value) ConfirmDialog(
        title = "Block @${vm.username}?",
        message = "You won't see their memes, and they can't send you any or add you. They aren't told.",
        confirmLabel = "Block",
        onConfirm = { blockConfirmed(vm, confirmBlock) },
        onDismiss = { confirmBlock.value = false },
        destructive = true,
    )
    if (confirmUnfriend.value) ConfirmDialog(
        title = "Remove @${vm.username} from friends?",
        message = "Your direct chain stays, but you can't send new memes there until you're friends again.",
        confirmLabel = "Remove",
        onConfirm = { unfriendConfirmed(vm, confirmUnfriend) },
        onDismiss = { confirmUnfriend.value = false },
        destructive = true,
    )
}

/**
 * Writing the flag makes every composable that reads menuOpen.value recompose; the two setters
 * below work the same way for the confirm flags.
 */
private fun updateMenu(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updateBlockConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updateUnfriendConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The menu is closed before the share sheet opens; the share text embeds vm.link() again after the
 * link argument.
 */
private fun shareProfileFromMenu(context: Context, vm: ProfileViewModel, menuOpen: MutableState<Boolean>) {
    updateMenu(menuOpen, false)
    ShareSheet.shareLink(context, vm.link(), "Add me on CallaTra: ${vm.link()}")
}

/**
 * On your own profile this shows only a Settings button. For others, the overflow menu appears
 * once a profile has loaded. Report, Block and Unfriend are added only when vm.signedIn is true.
 */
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
        // The loaded value itself is unused; the `let` only keeps the menu hidden until a profile
        // exists.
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
                        onClick = { shareProfileFromMenu(context, vm, menuOpen) },
                        leadingIcon = { Icon(Icons.Default.Share, null) },
                    )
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
                        // Hidden once blocked, because unblocking is offered by the button in the
                        // screen body instead.
                        if (profileState.value?.relation?.blockedByMe != true) {
                            DropdownMenuItem(
                                text = { Text("Block") }, onClick = { updateMenu(menuOpen, false); updateBlockConfirm(confirmBlock, true) },
                                leadingIcon = { Icon(Icons.Default.Block, null) }, modifier = Modifier.testTag("block-button"),
                            )
                        }
                        // Unfriend is offered only for "friends"; a pending outgoing request is
                        // cancelled from the body button instead.
                        if (profileState.value?.relation?.friendship == "friends") {
                            DropdownMenuItem(text = { Text("Unfriend") }, onClick = { updateMenu(menuOpen, false); updateUnfriendConfirm(confirmUnfriend, true) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the same share text as the menu item, for the own-profile button, where there is no menu
 * to close.
 */
private fun shareProfileLink(context: Context, vm: ProfileViewModel) {
    ShareSheet.shareLink(context, vm.link(), "Add me on CallaTra: ${vm.link()}")
}

private fun blockConfirmed(vm: ProfileViewModel, confirmBlock: MutableState<Boolean>) {
    // The flag is cleared before the call, so the dialog goes away on the next recomposition
    // whatever block() then does.
    updateBlockConfirm(confirmBlock, false)
    vm.block()
}

private fun unfriendConfirmed(vm: ProfileViewModel, confirmUnfriend: MutableState<Boolean>) {
    updateUnfriendConfirm(confirmUnfriend, false)
    vm.unfriend()
}

/** Screen for editing the signed-in user's display name, username and avatar. */
@Composable
fun EditProfileScreen(nav: NavController, vm: EditProfileViewModel = hiltViewModel()) {
    val app = LocalAppViewModel.current
    val me by vm.me.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    // These three stay as State objects and are handed down, so their values are read inside
    // EditProfileFormContent rather than here.
    val avatarBusy = vm.avatarBusy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val usernameError = vm.usernameError.collectAsStateWithLifecycle()
    val status = vm.usernames.status.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // PickVisualMedia returns null when the user backs out of the picker; only a chosen uri
    // reaches setAvatar.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            vm.setAvatar(uri)
        }
    }

    LaunchedEffect(Unit) {
        vm.messages.collect(EditProfileSnackbarCollector(snackbar))
    }
    // A successful save hands the fresh profile to the shared app session.
    LaunchedEffect(Unit) {
        // Collected for as long as this screen is composed, so the saved profile reaches the app
        // view model even if done then navigates away.
        vm.saved.collect(EditProfileMeCollector(app))
    }
    LaunchedEffect(Unit) {
        vm.done.collect(EditProfileDoneCollector(nav))
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().imePadding()) {
            McTopBar("Edit profile", onBack = { nav.popBackStack() })
            val current = me
            when {
                // Unlike the profile screen, this error view gets a null retry handler.
                current == null && error != null -> ErrorState(error!!, null)
                current == null -> FullScreenLoading()
                else -> {
                    // The initial values are taken only on first composition of this branch, so
                    // later updates to `me`, such as after an avatar change, do not overwrite text
                    // the user has typed.
                    val displayName = rememberSaveable { mutableStateOf(current.profile.displayName) }
                    val username = rememberSaveable { mutableStateOf(current.profile.username) }
                    // weight(1f) lets the form scroll while the Save bar stays pinned below it;
                    // the outer imePadding lifts both above the keyboard.
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        FormColumn {
                            EditProfileFormContent(displayName, vm, username, picker, current, avatarBusy, status, usernameError)
                        }
                    }
                    Box(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
                        // busy shows the loading state on Save while a save runs.
                        StickerButton(
                            "Save",
                            onClick = { onSaveClick(vm, displayName, username) },
                            modifier = Modifier.fillMaxWidth().testTag("save"),
                            loading = busy,
                        )
                    }
                }
            }
        }
        // The extra 80dp bottom padding keeps snackbars above the pinned Save bar.
        SnackbarHost(
            snackbar,
            Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 80.dp),
        )
    }
}

// Form column of the edit-profile screen: the avatar with its change-photo badge, the
// change/remove photo buttons, and the display name and username fields.
@Composable
private fun ColumnScope.EditProfileFormContent(
    displayName: MutableState<String>,
    vm: EditProfileViewModel,
    username: MutableState<String>,
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    m: Me,
    avatarBusy: State<Boolean>,
    status: State<UsernameStatus>,
    usernameError: State<String?>
) {
    // The outer Box stacks the avatar with the camera badge, which is aligned BottomEnd so it
    // overlaps the avatar's corner.
    Box(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .clickable(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) })
                .testTag("avatar-pick"),
            contentAlignment = Alignment.TopStart
        ) {
            Avatar(
                url = vm.avatar(m.profile.avatarPath),
                name = m.profile.username,
                size = 120.dp,
                accent = McColors.chainAccent(m.profile.username)
            )
        }
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(40.dp)
                .sticker(
                    fill = McColors.mustard,
                    shape = McShapes.pill
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Rounded.CameraAlt,
                contentDescription = "Change photo",
                modifier = Modifier.size(20.dp),
                tint = McColors.outline
            )
        }
    }
    Row(
        modifier = Modifier.align(Alignment.CenterHorizontally),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Label and enabled state both follow avatarBusy, so no second pick can start while an
        // upload runs.
        StickerTextButton(
            text = if (avatarBusy.value) "Uploading…" else "Change photo",
            onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            enabled = !avatarBusy.value
        )
        // Remove is offered only when the profile has an avatar path; it is also disabled during
        // an upload.
        if (m.profile.avatarPath != null) {
            StickerTextButton(
                text = "Remove",
                onClick = vm::clearAvatar,
                enabled = !avatarBusy.value,
                color = McColors.muted
            )
        }
    }
    // Input length is capped by the display-name maximum in the default limits.
    McTextField(
        value = displayName.value,
        onValueChange = { displayName.value = it },
        label = "Display name",
        modifier = Modifier.testTag("display-name"),
        placeholder = "How your name shows to friends",
        maxLength = Limits.DEFAULT.displayNameMax
    )
    // Username edits go through onUsernameChanged with the view model. The field shows the status
    // and error from their own states, not the raw input.
    UsernameField(
        value = username.value,
        onValueChange = { onUsernameChanged(vm, username, it) },
        status = status.value,
        error = usernameError.value,
        modifier = Modifier.testTag("username")
    )
}

// Handlers for the edit profile form: username change and save.
internal fun onUsernameChanged(vm: EditProfileViewModel, username: MutableState<String>, raw: String) {
    // The local field updates first, so the text shows at once; the same raw, untrimmed string is
    // then handed to the username checker.
    username.value = raw
    vm.usernames.onChange(raw)
}

internal fun onSaveClick(
    vm: EditProfileViewModel,
    displayName: MutableState<String>,
    username: MutableState<String>,
) {
    // Save receives the field values as they are at click time; nothing here trims or validates
    // them first.
    vm.save(displayName.value, username.value)
}
