package app.callatra.android.feature.friends

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.callatra.android.core.data.dto.FriendRequest
import app.callatra.android.core.ui.components.StickerSecondaryButton

internal class CancelRequestButton(
    private val request: FriendRequest,
    private val vm: FriendsViewModel,
    private val busy: State<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        StickerSecondaryButton(
            text = "Cancel",
            onClick = remember(vm, request) { { vm.cancel(request.profile) } },
            loading = request.profile.id in busy.value,
            compact = true,
        )
    }
}
