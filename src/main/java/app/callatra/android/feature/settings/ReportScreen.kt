package app.callatra.android.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.config.Limits
import app.callatra.android.core.ui.components.CheckRow
import app.callatra.android.core.ui.components.FormColumn
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerChip
import app.callatra.android.core.ui.theme.McColors

/** Reason codes sent with a report, with what the list shows for each. */
private val REASONS = listOf(
    "spam" to "Spam",
    "harassment" to "Harassment or bullying",
    "hate" to "Hate",
    "sexual" to "Nudity or sexual content",
    "violence" to "Violence",
    "self_harm" to "Self-harm",
    "other" to "Something else",
)

/** Reports a post, user or chain: a reason (the route's preset picked), details, and "also block" when signed in. */
@Composable
fun ReportScreen(nav: NavController, vm: ReportViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    var reason by rememberSaveable { mutableStateOf(vm.route.presetReason) }
    var details by rememberSaveable { mutableStateOf("") }
    var alsoBlock by rememberSaveable { mutableStateOf(false) }
    val what = when (vm.route.targetType) {
        "post" -> "meme"
        "user" -> "profile"
        else -> vm.route.targetType
    }

    Column(Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())) {
        McTopBar("Report $what", onBack = { nav.popBackStack() })
        FormColumn {
            if (done) {
                Text("Thanks for telling us.", style = MaterialTheme.typography.titleLarge)
                Text("We'll take a look.", style = MaterialTheme.typography.bodyLarge, color = McColors.muted)
                StickerButton("Done", { nav.popBackStack() }, Modifier.fillMaxWidth().testTag("report-done"))
                return@FormColumn
            }
            Text("What's wrong with this $what?", style = MaterialTheme.typography.titleLarge)
            REASONS.forEach { (code, label) ->
                StickerChip(label, selected = reason == code, onClick = { reason = code }, modifier = Modifier.testTag("reason:$code"))
            }
            McTextField(
                value = details, onValueChange = { details = it }, label = "Details (optional)",
                modifier = Modifier.testTag("details"), maxLength = Limits.DEFAULT.reportDetailsMax,
            )
            if (vm.signedIn) {
                CheckRow(checked = alsoBlock, onCheckedChange = { alsoBlock = it }, modifier = Modifier.testTag("also-block")) {
                    Text("Also block them", style = MaterialTheme.typography.bodyLarge)
                }
            }
            error?.let { Text(it, color = McColors.tomato, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("form-error")) }
            StickerButton(
                "Send report", { vm.submit(reason, details, alsoBlock) },
                Modifier.fillMaxWidth().testTag("submit"), loading = busy,
            )
        }
    }
}
