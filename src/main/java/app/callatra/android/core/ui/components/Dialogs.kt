/*
 * Two confirmation dialogs share one private AlertDialog builder, McDialog. ConfirmDialog passes
 * its arguments straight through with the confirm button always enabled. TypeToConfirmDialog keeps
 * the typed text in its own saveable state, enables confirm only on an exact match and supplies a
 * text field as the body. Neither dialog closes itself: the caller has to stop composing it from
 * onConfirm or onDismiss.
 */
package app.callatra.android.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes

/**
 * Asks before an action. [destructive] paints the confirm button tomato; [body] adds content (a
 * field, a checkbox) under the [message].
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
    body: (@Composable () -> Unit)? = null,
) {
    // Everything after confirmEnabled is passed by position, so it must keep McDialog's parameter
    // order. onConfirm and onDismiss share a type, so swapping them there would still compile.
    McDialog(title, message, confirmLabel, confirmEnabled = true, onConfirm, onDismiss, destructive, body)
}

/**
 * A confirmation for what can't be undone: the confirm button works only once the user has typed
 * [word] exactly.
 */
@Composable
fun TypeToConfirmDialog(
    title: String,
    message: String,
    word: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The match is exact and case-sensitive: with word "DELETE", typing "delete" or "DELETE "
    // keeps confirm disabled. The text survives rotation and starts empty each time the dialog
    // enters composition.
    var typed by rememberSaveable { mutableStateOf("") }
    McDialog(
        title, message, confirmLabel,
        confirmEnabled = typed == word,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        destructive = true,
    ) {
        McTextField(
            typed, { typed = it }, "Type $word to confirm",
            Modifier.testTag("type-to-confirm"),
        )
    }
}

/** The dialog both confirmations are drawn with. */
@Composable
private fun McDialog(
    title: String,
    message: String,
    confirmLabel: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean,
    body: (@Composable () -> Unit)?,
) {
    // A back press or a tap outside calls onDismiss, the same callback as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            StickerButton(
                confirmLabel, onConfirm,
                enabled = confirmEnabled,
                compact = true,
                container = if (destructive) McColors.tomato else McColors.mustard,
            )
        },
        dismissButton = { StickerTextButton("Cancel", onDismiss, color = McColors.muted) },
        title = { Text(title, style = MaterialTheme.typography.titleLarge) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(message, style = MaterialTheme.typography.bodyLarge, color = McColors.muted)
                // With no body, nothing follows the message.
                body?.invoke()
            }
        },
        shape = McShapes.lg,
        containerColor = McColors.inkRaised,
        titleContentColor = McColors.paper,
        textContentColor = McColors.paper,
    )
}
