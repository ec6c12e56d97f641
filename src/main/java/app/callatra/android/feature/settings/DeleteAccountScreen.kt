/*
 * Renders the account deletion form in one of two modes, chosen by the view model's needsPassword
 * flow. Without it, the delete button only raises a confirmation dialog, and confirming calls
 * delete. With it, the password field's IME action and the button both call reauthAndDelete with
 * the typed password, and no dialog is shown. Busy, error and password error come from the view
 * model's flows, while the typed password and the dialog flag live in this composable.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.FormColumn
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.PasswordField
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.theme.McColors

/**
 * Deletes the account after a confirmation, asking for the password when the server wants a fresh
 * sign-in. On success the app signs out and the sign-in screen says the account was deleted, so this
 * screen needs no navigation of its own.
 */
@Composable
fun DeleteAccountScreen(nav: NavController, vm: DeleteAccountViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val needsPassword by vm.needsPassword.collectAsStateWithLifecycle()
    val passwordError by vm.passwordError.collectAsStateWithLifecycle()
    // Kept with plain remember, so the typed password is not saved across activity recreation. The
    // dialog flag below uses rememberSaveable and survives it.
    var password by remember { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())) {
        McTopBar("Delete account", onBack = { nav.popBackStack() })
        FormColumn {
            Text("This can't be undone.", style = MaterialTheme.typography.titleLarge)
            Text(
                "Your profile, friends and memes are removed for good.",
                style = MaterialTheme.typography.bodyLarge, color = McColors.muted,
            )
            vm.email?.let { Text("Signed in as $it", style = MaterialTheme.typography.bodyMedium, color = McColors.muted) }
            // Once a fresh sign-in is required, this branch replaces the plain button, so the
            // confirmation dialog can no longer be opened from the form.
            if (needsPassword) {
                Text("For your safety, enter your password to continue.", style = MaterialTheme.typography.bodyLarge)
                // The keyboard action and the button below do the same thing. passwordError shows
                // on the field itself, while error appears at the bottom of the form.
                PasswordField(
                    value = password, onValueChange = { password = it },
                    modifier = Modifier.testTag("password"), error = passwordError,
                    onImeAction = { vm.reauthAndDelete(password) },
                )
                StickerButton(
                    "Delete my account", { vm.reauthAndDelete(password) },
                    Modifier.fillMaxWidth().testTag("reauth-delete"), loading = busy, container = McColors.tomato,
                )
            } else {
                StickerButton(
                    "Delete my account", { confirm = true },
                    Modifier.fillMaxWidth().testTag("delete"), loading = busy, container = McColors.tomato,
                )
            }
            // General failures show here under either branch, tagged form-error for UI tests.
            error?.let { Text(it, color = McColors.tomato, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("form-error")) }
        }
    }

    // Composed after the column whenever confirm is set. Confirming clears the flag before calling
    // delete, so the dialog closes as the request starts; dismissing only clears it.
    if (confirm) {
        ConfirmDialog(
            title = "Delete your account?",
            message = "Everything goes: your profile, friends and memes.",
            confirmLabel = "Delete",
            onConfirm = { confirm = false; vm.delete() },
            onDismiss = { confirm = false },
            destructive = true,
        )
    }
}
