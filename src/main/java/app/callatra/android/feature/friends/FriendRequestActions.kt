package app.callatra.android.feature.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import app.callatra.android.core.data.dto.FriendRequest
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton

internal class FriendRequestActions(
    private val request: FriendRequest,
    private val vm: FriendsViewModel,
    private val busy: State<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            StickerSecondaryButton(
                text = "Decline",
                onClick = remember(vm, request) { { vm.decline(request.profile) } },
                enabled = request.profile.id !in busy.value,
                compact = true,
            )
            StickerButton(
                text = "Accept",
                onClick = remember(vm, request) { { vm.accept(request.profile) } },
                modifier = Modifier.testTag("accept:${request.profile.username}"),
                loading = request.profile.id in busy.value,
                compact = true,
            )
        }
    }
}
