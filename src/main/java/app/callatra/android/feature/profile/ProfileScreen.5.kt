package app.callatra.android.feature.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.StickerTextButton
import app.callatra.android.core.ui.components.UsernameField
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.sticker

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
    Box(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Tapping the avatar opens the same image-only picker as the Change photo button, but this
        // tap target is not disabled while an upload is busy.
        Box(
            modifier = Modifier
                .clickable(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) })
                .testTag("avatar-pick"),
            contentAlignment = Alignment.TopStart
        ) {
            Avatar(
                avatar = vm.avatar(m.profile.avatarPath),
                username = m.profile.username,
                size = 120.dp,
                bg = McColors.chainAccent(m.profile.username)
            )
        }
        // The badge aligns to the bottom-end corner of the outer box, which takes its size from
        // the 120dp avatar. The 40dp badge therefore overlaps the avatar's corner, and it sits on
        // top because it is drawn after the avatar.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(40.dp)
                .sticker(
                    color = McColors.mustard,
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
        // While the avatar is busy, the label becomes "Uploading…" and the button is disabled, so
        // a second pick cannot start from here.
        StickerTextButton(
            text = if (isAvatarBusy(avatarBusy)) "Uploading…" else "Change photo",
            onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            enabled = !isAvatarBusy(avatarBusy)
        )
        // Remove appears only when the profile has an avatar path. Like Change photo, it is
        // disabled while busy.
        if (m.profile.avatarPath != null) {
            StickerTextButton(
                text = "Remove",
                onClick = vm::clearAvatar,
                enabled = !isAvatarBusy(avatarBusy),
                color = McColors.muted
            )
        }
    }
    McTextField(
        value = displayNameOf(displayName),
        onValueChange = { setDisplayNameValue(displayName, it) },
        label = "Display name",
        modifier = Modifier.testTag("display-name"),
        placeholder = "How your name shows to friends",
        maxLength = 40
    )
    // Username edits go through onUsernameInput with the view model. The field shows the status
    // and error from their own states, not the raw input.
    UsernameField(
        value = usernameOf(username),
        onValueChange = { onUsernameInput(vm, username, it) },
        status = usernameStatusOf(status),
        error = usernameErrorOf(usernameError),
        modifier = Modifier.testTag("username")
    )
}
