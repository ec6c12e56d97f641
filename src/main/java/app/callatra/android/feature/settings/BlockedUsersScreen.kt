/*
 * Lists the users the viewer has blocked and lets each one be unblocked from its row. The view
 * model supplies the list, a load error, the set of user ids whose unblock is in progress, and a
 * stream of one-off messages shown as snackbars. As on Home, an error replaces the screen only
 * while nothing has loaded, and an empty list gets its own message. Each row's button shows a
 * spinner only while that user's id is in the busy set, so one row's unblock doesn't block the
 * others.
 */
package app.callatra.android.feature.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.EmptyState
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.theme.McColors

/** The people the user has blocked, each with an Unblock button. */
@Composable
fun BlockedUsersScreen(nav: NavController, vm: BlockedUsersViewModel = hiltViewModel()) {
    // Null until the first load; the branches below rely on that.
    val users by vm.users.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    // Ids of users with an unblock still running, looked up per row.
    val busy by vm.busyIds.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // showSnackbar suspends until the current message is dismissed, so messages arriving together
    // are shown one after another.
    LaunchedEffect(Unit) { vm.messages.collect { snackbar.showSnackbar(it) } }

    // The outer Box lets the snackbar sit over the list at the bottom instead of pushing it.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            McTopBar("Blocked users", onBack = { nav.popBackStack() })
            val list = users
            when {
                // Retry calls load again; the error only shows while no list has arrived.
                list == null && error != null -> ErrorState(error!!, { vm.load() })
                list == null -> FullScreenLoading()
                list.isEmpty() -> EmptyState("No one blocked", "People you block show up here.", emoji = "🙅")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keying rows on user id keeps each row with its person when the list changes,
                    // for example after an unblock.
                    items(list, key = { it.id }) { p ->
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("blocked:${p.username}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Avatar(vm.avatar(p.avatarPath), p.username, size = 44.dp)
                            Spacer(Modifier.width(14.dp))
                            Column(Modifier.weight(1f)) {
                                // A blank display name falls back to the username, and the handle
                                // is always shown under it.
                                Text(p.displayName.ifBlank { p.username }, style = MaterialTheme.typography.titleMedium)
                                Text("@${p.username}", color = McColors.muted, style = MaterialTheme.typography.bodyMedium)
                            }
                            // The button's loading state comes from the busy set, so it only spins
                            // on the row being unblocked.
                            StickerSecondaryButton(
                                "Unblock", { vm.unblock(p) }, Modifier.testTag("unblock:${p.username}"),
                                loading = p.id in busy, compact = true,
                            )
                        }
                    }
                }
            }
        }
        // Navigation bar padding keeps snackbars above the system bar.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
}
