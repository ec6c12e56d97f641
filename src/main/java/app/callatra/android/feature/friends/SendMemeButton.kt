package app.callatra.android.feature.friends

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.ui.components.StickerButton

internal class SendMemeButton(
    private val profile: Profile,
    private val vm: FriendsViewModel,
    private val busy: State<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        StickerButton(
            text = "Send meme",
            onClick = remember(vm, profile) { SendMemeAction(vm, profile) },
            modifier = Modifier.testTag("send-meme:${profile.username}"),
            loading = profile.id in busy.value,
            compact = true,
        )
    }
}

/** Opens the direct chain with [profile] through [FriendsViewModel.sendMeme]. */
internal class SendMemeAction(
    private val vm: FriendsViewModel,
    private val profile: Profile,
) : () -> Unit {
    override fun invoke() {
        vm.sendMeme(profile)
    }
}
