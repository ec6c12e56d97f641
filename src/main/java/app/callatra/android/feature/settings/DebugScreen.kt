/*
 * Shows a scrollable diagnostics page. Identity and config values are read straight from
 * DebugViewModel, and a live outbox list is collected from its flow. Two buttons call the view
 * model, and rows lead to the debug tools. The outbox count in the section header and the list
 * below it come from the same collected value, so they agree. Only the outbox is collected as a
 * flow; the other values are read directly on each composition.
 */
package app.callatra.android.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.nav.CaptureDiagnosticsRoute
import app.callatra.android.core.nav.DebugExportLabRoute
import app.callatra.android.core.nav.ShareInspectorRoute
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.SectionHeader
import app.callatra.android.core.ui.components.SettingsRow
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.theme.McColors

/** Debug builds: ids, config, inbox cursor, outbox rows, a poll now, hints reset, and the debug tools. */
@Composable
fun DebugScreen(nav: NavController, vm: DebugViewModel = hiltViewModel()) {
    // Starts as an empty list until the flow's first emission, so the header first reads "Outbox
    // (0)". Collection follows the screen's lifecycle and pauses while it is below started.
    val rows by vm.outboxRows.collectAsStateWithLifecycle(emptyList())
    val config = vm.config

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        McTopBar("Debug", onBack = { nav.popBackStack() })
        SectionHeader("This device")
        Column(Modifier.padding(horizontal = 20.dp).testTag("debug-info"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A null user id shows "signed out" and a null cursor shows "none", so these lines
            // never print null.
            Line("User", vm.userId ?: "signed out")
            Line("Installation", vm.installationId)
            Line("Env", config.env)
            Line("Backend", config.supabaseUrl)
            Line("Web", config.webBaseUrl)
            Line("Inbox cursor", vm.inboxCursor?.toString() ?: "none")
        }
        Row(Modifier.padding(20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Method references run pollNow or resetHints directly, with no local state; the test
            // tags let UI tests find each button.
            StickerButton("Poll now", vm::pollNow, Modifier.testTag("poll-now"), compact = true)
            StickerSecondaryButton("Reset hints", vm::resetHints, Modifier.testTag("reset-hints"), compact = true)
        }
        SectionHeader("Outbox (${rows.size})")
        Column(Modifier.padding(horizontal = 20.dp).testTag("outbox"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each row prints the send id cut to 8 characters, then the kind, state/step and
            // ×attempts, plus a space and the error code only when one is present. For example, id
            // "a1b2c3d4e5f6", kind "post", state "queued", step "upload", 2 attempts and no error
            // give "a1b2c3d4 post queued/upload ×2".
            rows.forEach { r ->
                Text(
                    "${r.sendId.take(8)} ${r.kind} ${r.state}/${r.step} ×${r.attempts}${r.errorCode?.let { " $it" } ?: ""}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        SectionHeader("Tools")
        // Each tool row pushes its route on top of this screen, so going back returns here.
        SettingsRow("Export lab", { nav.navigate(DebugExportLabRoute) }, Icons.Rounded.Movie, Modifier.testTag("export-lab"))
        SettingsRow("Share inspector", { nav.navigate(ShareInspectorRoute) }, Icons.Rounded.Share, Modifier.testTag("share-inspector"))
        SettingsRow("Capture diagnostics", { nav.navigate(CaptureDiagnosticsRoute) }, Icons.Rounded.Videocam, Modifier.testTag("capture-diagnostics"))
    }
}

@Composable
private fun Line(label: String, value: String) {
    // Label and value are joined as "label: value" in one paper-coloured text.
    Text("$label: $value", style = MaterialTheme.typography.bodyMedium, color = McColors.paper)
}
