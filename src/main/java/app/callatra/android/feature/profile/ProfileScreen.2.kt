package app.callatra.android.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PersonRemove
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import app.callatra.android.core.nav.EditProfileRoute
import app.callatra.android.core.nav.LocalNavigator
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.StickerElevation
import app.callatra.android.core.ui.theme.sticker

@Composable
fun ProfileScreen(nav: NavController, vm: ProfileViewModel = hiltViewModel()) {
    val ctx = LocalContext.current
    val navigator = LocalNavigator.current
    val pv by vm.profile.collectAsStateWithLifecycle()
    val notFound by vm.notFound.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    var menu by remember { mutableStateOf(false) }
    // Saveable so an open confirmation dialog survives rotation or process recreation; the
    // dropdown `menu` flag uses plain `remember` and closes instead.
    var confirmBlock by rememberSaveable { mutableStateOf(false) }
    var confirmUnfriend by rememberSaveable { mutableStateOf(false) }

    // Keyed on `Unit`, so each stream is collected once while this screen stays composed and is
    // not restarted on recomposition.
    LaunchedEffect(Unit) { vm.messages.collect { snack.showSnackbar(it) } }
    // Each emitted value is handed to `enterChatOrAnnounce` along with this screen's `nav`.
    LaunchedEffect(Unit) { vm.open.collect { enter -> enterChatOrAnnounce(nav, enter) } }

    // Copied into a plain local so it can be smart-cast; the delegated `pv` cannot be, and the
    // `else` branch below relies on `view` being non-null.
    val view = pv
    // False while loading or when signed out, because `relation` is then null; the title then
    // shows the handle and the overflow menu is offered.
    val me = view?.relation?.isMe == true

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            McTopBar(
                title = if (me) "You" else "@${vm.username}",
                onBack = { nav.popBackStack() },
                actions = {
                    if (!me) {
                        IconButton(onClick = { menu = true }) { Icon(Icons.Rounded.MoreVert, "More") }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            // Unblock acts at once, while Block goes through the confirmation
                            // dialog first.
                            if (view?.relation?.blockedByMe == true) DropdownMenuItem(
                                text = { Text("Unblock") },
                                leadingIcon = { Icon(Icons.Rounded.Block, null) },
                                onClick = { menu = false; vm.unblock() },
                            ) else DropdownMenuItem(
                                text = { Text("Block @${vm.username}") },
                                leadingIcon = { Icon(Icons.Rounded.Block, null, tint = McColors.ember) },
                                onClick = { menu = false; confirmBlock = true },
                            )
                            // Offered only for an exact "friends" status; pending requests are
                            // handled by the buttons in the body.
                            if (view?.relation?.friendship == "friends") DropdownMenuItem(
                                text = { Text("Remove friend", color = McColors.ember) },
                                leadingIcon = { Icon(Icons.Rounded.PersonRemove, null, tint = McColors.ember) },
                                onClick = { menu = false; confirmUnfriend = true },
                            )
                        }
                    }
                },
            )
            // Order matters: not-found wins outright, and the error screen appears only when
            // nothing has loaded yet, so a failed reload keeps the last profile on screen.
            // `error!!` is needed because the delegated property cannot be smart-cast.
            when {
                notFound -> EmptyState("No one here", "There's no account called @${vm.username}.", emoji = "👻")
                // Retry re-runs `vm.load`. The loading and error states are driven by the
                // view-model's flows, not by local state.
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
                            .sticker(fill = McColors.chainAccent(view.profile.username), shape = McShapes.lg, elevation = StickerElevation.S3)
                            .padding(10.dp),
                    ) {
                        Avatar(
                            path = vm.avatar(view.profile.avatarPath),
                            username = view.profile.username,
                            size = 128.dp,
                            ring = McColors.chainAccent(view.profile.username),
                        )
                    }
                    // A blank display name falls back to the username before upper-casing, e.g.
                    // display name "" and username "ada" give "ADA".
                    Text(
                        view.profile.displayName.ifBlank { view.profile.username }.uppercase(),
                        style = MaterialTheme.typography.displayMedium,
                        textAlign = TextAlign.Center,
                    )
                    Text("@${view.profile.username}", color = McColors.muted, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))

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
                                onClick = {
                                    app.callatra.android.core.nav.signInFor(
                                        navigator, nav, app.callatra.android.core.nav.SignInReason.ToChat,
                                    )
                                },
                                modifier = Modifier.testTag("sign-in"),
                            )
                        }
                        // Same test as `me` above. Signed-in self sees edit and share in place of
                        // any friendship action.
                        view.relation?.isMe == true -> {
                            StickerButton("Edit profile", { nav.navigate(EditProfileRoute) }, Modifier.testTag("edit-profile"), icon = Icons.Rounded.Edit)
                            StickerSecondaryButton("Share my profile", {
                                app.callatra.android.core.ui.components.ShareCard.shareText(
                                    ctx, "Add me on Callatra", "https://callatra.example/u/${vm.username}", "Share my profile",
                                )
                            }, icon = Icons.Rounded.Share)
                        }
                        view.relation?.blockedByMe == true -> {
                            Text("You blocked @${view.profile.username}.", color = McColors.muted, style = MaterialTheme.typography.bodyLarge)
                            StickerSecondaryButton("Unblock", vm::unblock, Modifier.testTag("unblock"), loading = busy)
                        }
                        view.relation?.friendship == "friends" -> {
                            Text("You're friends.", color = McColors.mint, style = MaterialTheme.typography.bodyLarge)
                            StickerButton("Send meme", vm::sendMeme, Modifier.testTag("send-meme"), loading = busy)
                        }
                        view.relation?.friendship == "pending_in" -> {
                            Text("@${view.profile.username} wants to be friends.", style = MaterialTheme.typography.bodyLarge)
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Decline is disabled rather than showing a spinner, so while
                                // `busy` only Accept shows progress and neither can be pressed
                                // twice.
                                StickerSecondaryButton("Decline", vm::decline, enabled = !busy)
                                StickerButton("Accept", vm::accept, Modifier.testTag("accept"), loading = busy)
                            }
                        }
                        view.relation?.friendship == "pending_out" -> {
                            Text("Friend request sent.", color = McColors.muted, style = MaterialTheme.typography.bodyLarge)
                            // Cancelling an outgoing request goes through the same `unfriend` call
                            // as removing a friend.
                            StickerSecondaryButton("Cancel request", vm::unfriend, loading = busy)
                        }
                        else -> StickerButton("Add friend", vm::add, Modifier.testTag("add-friend"), icon = Icons.Rounded.PersonAdd, loading = busy)
                    }
                }
            }
        }
        SnackbarHost(snack, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
    // Placed outside the `Box` so the dialog overlays the whole screen. The flag is cleared before
    // the view-model call so the dialog closes even if the call fails.
    if (confirmBlock) ConfirmDialog(
        title = "Block @${vm.username}?",
        body = "You won't see their memes, and they can't send you any or add you. They aren't told.",
        confirmText = "Block",
        onConfirm = { confirmBlock = false; vm.block() },
        onDismiss = { confirmBlock = false },
        destructive = true,
    )
    // Removing a friend is confirmed here; the dialog text says the direct chain is kept but new
    // memes cannot be sent until friendship is restored.
    if (confirmUnfriend) ConfirmDialog(
        title = "Remove @${vm.username} from friends?",
        body = "Your direct chain stays, but you can't send new memes there until you're friends again.",
        confirmText = "Remove",
        onConfirm = { confirmUnfriend = false; vm.unfriend() },
        onDismiss = { confirmUnfriend = false },
        destructive = true,
    )
}
