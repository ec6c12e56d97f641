/*
 * Shows a confirmation dialog for a queue step that targets an exact package and class, and
 * reports the user's pick to onDecision as a ConfirmDecision. Three stacked full-width buttons map
 * to the ConfirmChoice values, each built through decide. The always-allow button and the warning
 * text both depend on prompt.canAlwaysAllow, so exactly one of them appears. There is no dismiss
 * button: back or an outside tap calls onDismiss and produces no decision.
 */
package app.callatra.android.targets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Asks before the queue opens a specific component.
 *
 * The step names the package and class that should open, and the user
 * chooses whether to open normally, allow once or always allow.
 */
@Composable
fun ExplicitComponentDialog(
    prompt: ConfirmPrompt,
    onDecision: (ConfirmDecision) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label is optional; when it is null the title falls back to a generic question and no
    // icon is shown.
    val appName = prompt.label
    AlertDialog(
        modifier = modifier.testTag("explicit-confirm"),
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Nothing here hides the dialog after a click, so whether it stays on screen after
                // onDecision is up to the caller.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("explicit-normal"),
                    onClick = {
                        onDecision(prompt.decide(ConfirmChoice.OPEN_NORMALLY))
                    },
                ) {
                    NormalButtonLabel()
                }
                OutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("explicit-once"),
                    onClick = {
                        onDecision(prompt.decide(ConfirmChoice.ALLOW_ONCE))
                    },
                ) {
                    OnceButtonLabel()
                }
                // When this flag is false the button is left out, and the note below explains why
                // instead.
                if (prompt.canAlwaysAllow) {
                    TextButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("explicit-always"),
                        onClick = {
                            onDecision(prompt.decide(ConfirmChoice.ALLOW_ALWAYS))
                        },
                    ) {
                        AlwaysButtonLabel()
                    }
                }
            }
        },
        dismissButton = null,
        icon = appName?.let {
            {
                // The glyph comes from the label, but the colour call gets null, so the colour
                // does not depend on this app; iconPackage is the target package.
                AppGlyph(
                    visual = AppVisual(
                        label = appName,
                        glyph = AppVisuals.glyph(appName),
                        colorArgb = AppVisuals.color(null),
                        iconPackage = prompt.pkg,
                    ),
                )
            }
        },
        title = {
            Text(
                if (appName == null) {
                    "Open a screen in another app?"
                } else {
                    "Open a screen in " + appName + "?"
                }
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The body sits in a scrolling column, so long package or class names cannot push
                // the text out of reach.
                Text(
                    text = "This queue wants to open this exact screen:",
                )
                // Package and class are shown raw in monospace, package first, so the user sees
                // the exact component the decision will name.
                Text(
                    text = prompt.pkg,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = prompt.cls,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                // This is the inverse of the check that shows the always-allow button.
                if (!prompt.canAlwaysAllow) {
                    Text(
                        text = "CallaTra cannot see this app, so it cannot check the screen first.",
                    )
                }
            }
        },
    )
}

/**
 * The decision copies pkg and cls from the prompt, so it always names the component displayed in
 * the dialog.
 */
private fun ConfirmPrompt.decide(choice: ConfirmChoice): ConfirmDecision =
    ConfirmDecision(pkg, cls, choice)

/** Label of the [ConfirmChoice.OPEN_NORMALLY] button. */
@Composable
private fun NormalButtonLabel() {
    Text("Open normally")
}

/** Label of the [ConfirmChoice.ALLOW_ONCE] button. */
@Composable
private fun OnceButtonLabel() {
    // Used by the outlined button, the second in the column.
    Text("Allow once")
}

/** Label of the [ConfirmChoice.ALLOW_ALWAYS] button. */
@Composable
private fun AlwaysButtonLabel() {
    // Its only caller sits inside the canAlwaysAllow check, so it is composed only when that flag
    // is true.
    Text("Always allow")
}
