/*
 * Text-field components that all render through the private StickerField, a styled single-line
 * OutlinedTextField. Each public field maps its own inputs onto StickerField's one supporting line
 * and error flag. McTextField trims to a maximum length, PasswordField adds a reveal toggle with
 * local saveable state, and UsernameField turns a UsernameStatus into a message, a colour and a
 * trailing icon. The supporting line is drawn tomato when isError is set and muted otherwise.
 * USERNAME_REGEX and the width-capped FormColumn complete the set for forms.
 */
package app.callatra.android.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes

/** The username rule: 3–20 characters of lowercase letters, digits and _ (the server's rule too). */
val USERNAME_REGEX = Regex("^[a-z0-9_]{3,20}$")

/**
 * A single-line text field in the app's look. [error] replaces the hint line and turns the border
 * tomato; [maxLength] cuts input beyond it; [onImeAction] runs on the keyboard's action key.
 */
@Composable
fun McTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    error: String? = null,
    maxLength: Int? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    onImeAction: (() -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
) {
    // take keeps the first maxLength characters of each new value, so pasting 25 characters with
    // maxLength 20 passes only the first 20 to the caller. With maxLength null the value goes
    // through untouched.
    StickerField(
        value = value,
        onValueChange = { onValueChange(if (maxLength != null) it.take(maxLength) else it) },
        label = label,
        modifier = modifier,
        placeholder = placeholder,
        supporting = error,
        isError = error != null,
        keyboardType = keyboardType,
        imeAction = imeAction,
        onImeAction = onImeAction,
        leadingIcon = leadingIcon,
    )
}

/** A password field with a show/hide toggle; [hint] shows under it until there is an [error]. */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Password",
    hint: String? = null,
    error: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    onImeAction: (() -> Unit)? = null,
) {
    // Saveable so the choice survives rotation; it starts hidden every time the screen opens.
    var shown by rememberSaveable { mutableStateOf(false) }
    // The hint shares the error's line, but isError depends only on error, so the hint is drawn
    // muted; an error both replaces it and turns the line tomato. KeyboardType.Password asks the
    // keyboard for password input, apart from the dot masking set below.
    StickerField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        supporting = error ?: hint,
        isError = error != null,
        keyboardType = KeyboardType.Password,
        imeAction = imeAction,
        onImeAction = onImeAction,
        trailingIcon = {
            IconButton(onClick = { shown = !shown }) {
                // The icon shows what a tap will do: while the password is visible it offers the
                // crossed-out eye to hide it.
                Icon(
                    if (shown) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                    contentDescription = if (shown) "Hide password" else "Show password",
                    tint = McColors.muted,
                )
            }
        },
        visualTransformation = if (shown) VisualTransformation.None else PasswordVisualTransformation(),
    )
}

/**
 * A username field with an "@" prefix and the live check's state at its end. A caller's [error]
 * wins over the check's own message.
 */
@Composable
fun UsernameField(
    value: String,
    onValueChange: (String) -> Unit,
    status: UsernameStatus,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    // Only a Problem status carries a message; every other status yields null here.
    val problem = (status as? UsernameStatus.Problem)?.message
    // Supporting text falls through the caller's error, then the check's message, then
    // "Available". The trailing icon follows status alone, so error "Taken" with status Available
    // shows tomato "Taken" beside the mint check.
    StickerField(
        value = value,
        onValueChange = onValueChange,
        label = "Username",
        modifier = modifier,
        supporting = error ?: problem ?: if (status == UsernameStatus.Available) "Available" else null,
        isError = error != null || problem != null,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        onImeAction = null,
        prefix = "@",
        trailingIcon = when (status) {
            // Each branch returns a composable lambda for the icon slot, hence the inner braces.
            UsernameStatus.Checking -> {
                { CircularProgressIndicator(Modifier.size(18.dp), color = McColors.muted, strokeWidth = 2.dp) }
            }
            // Only the Available icon is announced; the Problem icon has no description because
            // its message is already in the supporting text.
            UsernameStatus.Available -> {
                { Icon(Icons.Rounded.CheckCircle, contentDescription = "Available", tint = McColors.mint) }
            }
            is UsernameStatus.Problem -> {
                { Icon(Icons.Rounded.ErrorOutline, contentDescription = null, tint = McColors.tomato) }
            }
            // Idle leaves the trailing slot empty.
            UsernameStatus.Idle -> null
        },
    )
}

/** A centred form column with a readable maximum width and even spacing between its fields. */
@Composable
fun FormColumn(content: @Composable ColumnScope.() -> Unit) {
    // The Box centres the column. widthIn caps it at 480dp before fillMaxWidth, so a narrow screen
    // is filled and a wide one gets a centred 480dp column.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // The padding sits inside the capped width, leaving at most 432dp for the fields
        // themselves.
        Column(
            Modifier.widthIn(max = 480.dp).fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}

/** The one text field the public fields above are drawn with. */
@Composable
private fun StickerField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String?,
    modifier: Modifier,
    supporting: String?,
    isError: Boolean,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    onImeAction: (() -> Unit)?,
    placeholder: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    prefix: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // The caller's modifier comes first, and fillMaxWidth is always added after it. Each nullable
    // text becomes a slot lambda through let, so a null label, placeholder, prefix or supporting
    // text leaves that slot out rather than drawing an empty Text. Error colours other than the
    // container and border keep Material's defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it, color = McColors.muted) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        prefix = prefix?.let { { Text(it, color = McColors.muted) } },
        supportingText = supporting?.let { { Text(it, color = if (isError) McColors.tomato else McColors.muted) } },
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        // Without a callback the keyboard keeps its default action (e.g. Next moves focus on).
        keyboardActions = if (onImeAction != null) KeyboardActions(onAny = { onImeAction() }) else KeyboardActions.Default,
        singleLine = true,
        shape = McShapes.sm,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = McColors.paper,
            unfocusedTextColor = McColors.paper,
            focusedContainerColor = McColors.inkRaised,
            unfocusedContainerColor = McColors.inkRaised,
            errorContainerColor = McColors.inkRaised,
            focusedBorderColor = McColors.mustard,
            unfocusedBorderColor = McColors.hairline,
            errorBorderColor = McColors.tomato,
            focusedLabelColor = McColors.mustard,
            unfocusedLabelColor = McColors.muted,
            cursorColor = McColors.mustard,
        ),
    )
}
