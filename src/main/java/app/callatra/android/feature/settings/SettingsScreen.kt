package app.callatra.android.feature.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.callatra.android.core.nav.BlockedUsersRoute
import app.callatra.android.core.nav.DebugRoute
import app.callatra.android.core.nav.DeleteAccountRoute
import app.callatra.android.core.nav.EditProfileRoute
import app.callatra.android.core.nav.LicensesRoute
import app.callatra.android.core.nav.LocalAppViewModel
import app.callatra.android.core.nav.ReportRoute
import app.callatra.android.core.nav.SettingsRoute
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.SectionHeader
import app.callatra.android.core.ui.components.SettingsRow
import app.callatra.android.core.ui.components.SwitchRow
import app.callatra.android.core.ui.theme.McColors
import kotlinx.coroutines.launch

/** The settings destinations; each takes the caller's NavController, so they share its back stack. */
fun NavGraphBuilder.settingsGraph(nav: NavController) {
    composable<SettingsRoute> { SettingsScreen(nav) }
    composable<BlockedUsersRoute> { BlockedUsersScreen(nav) }
    composable<DeleteAccountRoute> { DeleteAccountScreen(nav) }
    composable<ReportRoute> { ReportScreen(nav) }
    composable<DebugRoute> { DebugScreen(nav) }
    composable<LicensesRoute> { LicensesScreen(nav) }
}

/**
 * Settings overview: who is signed in, push and playback switches, the reports filed, and the way
 * to blocked users, account deletion, licences, the debug screen (debug builds) and sign-out.
 */
@Composable
fun SettingsScreen(nav: NavController, vm: SettingsViewModel = hiltViewModel()) {
    val app = LocalAppViewModel.current
    val me by vm.me.collectAsStateWithLifecycle()
    val reports by vm.reports.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val startMuted by vm.prefs.startMuted.collectAsStateWithLifecycle()
    val autoAdvance by vm.prefs.autoAdvance.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Null while no sign-out is asked for; otherwise the number of posts still sending.
    var signOutPending by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(Unit) { vm.messages.collect { snackbar.showSnackbar(it) } }
    LaunchedEffect(Unit) { vm.loadReports() }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            McTopBar("Settings", onBack = { nav.popBackStack() })
            me?.let { m ->
                Row(
                    Modifier.fillMaxWidth().clickable { nav.navigate(EditProfileRoute) }
                        .padding(horizontal = 20.dp, vertical = 12.dp).testTag("me-card"),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(vm.avatar(m.profile.avatarPath), m.profile.username, size = 56.dp)
                    Column {
                        Text(m.profile.displayName.ifBlank { m.profile.username }, style = MaterialTheme.typography.titleMedium)
                        Text("@${m.profile.username}", color = McColors.muted, style = MaterialTheme.typography.bodyMedium)
                        vm.email?.let { Text(it, color = McColors.muted, style = MaterialTheme.typography.bodyMedium) }
                    }
                }
            }

            SectionHeader("Notifications")
            SwitchRow(
                label = "Push notifications",
                // The switch only records the wish on the server; the system can still block them.
                description = if (vm.notificationsAllowed()) null else "Notifications are blocked for this app in system settings.",
                checked = me?.pushEnabled == true,
                onChange = { if (!busy) vm.setPushEnabled(it) },
                modifier = Modifier.testTag("push-switch"),
            )

            SectionHeader("Playback")
            SwitchRow(
                label = "Start muted", checked = startMuted, onChange = vm.prefs::setStartMuted,
                modifier = Modifier.testTag("start-muted"),
            )
            SwitchRow(
                label = "Auto-advance", description = "Go to the next meme when one ends.",
                checked = autoAdvance, onChange = vm.prefs::setAutoAdvance,
                modifier = Modifier.testTag("auto-advance"),
            )

            SectionHeader("My reports")
            Column(Modifier.padding(horizontal = 20.dp).testTag("my-reports"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val list = reports
                when {
                    list == null -> Text("Loading…", color = McColors.muted)
                    list.isEmpty() -> Text("You haven't reported anything.", color = McColors.muted)
                    else -> list.forEach { r ->
                        Text("${r.targetType} · ${r.reason} · ${r.status}", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            SectionHeader("Account")
            SettingsRow("Blocked users", { nav.navigate(BlockedUsersRoute) }, Icons.Rounded.Block, Modifier.testTag("blocked-users"))
            SettingsRow("Open-source licences", { nav.navigate(LicensesRoute) }, Icons.Rounded.Description, Modifier.testTag("licenses"))
            if (vm.config.debug) {
                SettingsRow("Debug", { nav.navigate(DebugRoute) }, Icons.Rounded.BugReport, Modifier.testTag("debug"), subtitle = vm.config.env)
            }
            SettingsRow(
                "Sign out",
                // The unsent count is read first, so the confirmation can warn about it.
                { scope.launch { signOutPending = vm.pendingSends() } },
                Icons.AutoMirrored.Rounded.Logout, Modifier.testTag("sign-out"),
            )
            SettingsRow(
                "Delete account", { nav.navigate(DeleteAccountRoute) }, Icons.Rounded.DeleteForever,
                Modifier.testTag("delete-account"), tint = McColors.tomato,
            )
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }

    signOutPending?.let { unsent ->
        ConfirmDialog(
            title = "Sign out?",
            message = if (unsent > 0) "$unsent memes are still sending. Signing out stops them, and they won't be sent."
            else "You can sign back in any time.",
            confirmLabel = "Sign out",
            onConfirm = { signOutPending = null; app?.signOut() },
            onDismiss = { signOutPending = null },
            destructive = unsent > 0,
        )
    }
}
