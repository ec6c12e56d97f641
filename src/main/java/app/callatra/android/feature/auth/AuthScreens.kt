/*
 * Builds the Compose screens for signing in, signing up, resetting a password and finishing
 * onboarding, and registers them as navigation destinations. AuthScreen reads its state from the
 * flows of AuthViewModel and picks one of three bodies from sentTo and mode. Every field edit
 * calls the view model's clearError with that field's key, and submits pass the raw field text to
 * the view model. OnboardingScreen gets the app-wide view model and the current user, and keeps
 * its form values in saveable holders that it hands to OnboardingSubmitAction. ResetPasswordScreen
 * passes both typed passwords to ResetPasswordViewModel.save and shows a success state once done
 * turns true.
 */
package app.callatra.android.feature.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MarkEmailRead
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.composable
import androidx.navigation.NavGraphBuilder
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.nav.AppViewModel
import app.callatra.android.core.nav.AuthRoute
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.LocalAppViewModel
import app.callatra.android.core.nav.LocalNavigator
import app.callatra.android.core.nav.OnboardingRoute
import app.callatra.android.core.nav.ResetPasswordRoute
import app.callatra.android.core.ui.components.ConfirmDialog
import app.callatra.android.core.ui.components.CheckRow
import app.callatra.android.core.ui.components.FormColumn
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.PasswordField
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerTextButton
import app.callatra.android.core.ui.components.UsernameField
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.sticker

/**
 * Registers the auth, onboarding and reset-password destinations. Onboarding renders only when an
 * app view model is provided and it holds a signed-in user; otherwise the route pops itself once
 * from a LaunchedEffect. The reset screen pops the back stack from both of its exit buttons.
 */
fun NavGraphBuilder.authGraph(nav: NavController) {
    composable<AuthRoute> { AuthScreen(nav) }
    composable<OnboardingRoute> {
        val app = LocalAppViewModel.current
        // This is re-read on every emission, so a user who becomes null while the screen is shown
        // switches the route to the popping branch.
        val me = app?.me?.collectAsStateWithLifecycle()?.value
        if (app != null && me != null) OnboardingScreen(app, me)
        // No signed-in user to onboard: leave this route.
        else LaunchedEffect(Unit) { nav.popBackStack() }
    }
    composable<ResetPasswordRoute> { ResetPasswordScreen(onDone = { nav.popBackStack() }) }
}

/**
 * nav is only used for going back. When it is null, or there is no previous entry, no top bar is
 * drawn and a 40 dp spacer takes its place.
 */
@Composable
fun AuthScreen(nav: NavController? = null, vm: AuthViewModel = hiltViewModel()) {
    val app = LocalAppViewModel.current
    val navigator = LocalNavigator.current
    val mode by vm.mode.collectAsStateWithLifecycle()
    val errors by vm.errors.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val sentTo by vm.sentTo.collectAsStateWithLifecycle()
    val emailWorks by vm.emailWorks.collectAsStateWithLifecycle()
    val usernameStatus by vm.usernames.status.collectAsStateWithLifecycle()
    // Null when no app view model is provided, which hides the signed-out banner.
    val notice = app?.signedOutNotice?.collectAsStateWithLifecycle()?.value
    // The destination the navigator will open after authentication. Only a ChainRoute changes what
    // this screen shows.
    val pending = navigator?.afterAuth?.collectAsStateWithLifecycle()?.value

    // The three fields are shared by every mode and saved across recreation. Switching from
    // sign-in to sign-up keeps the typed email and password.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }

    // A back button only when there is an entry to go back to.
    val canGoBack = nav?.previousBackStackEntry != null

    // Back from the reset form returns to sign-in instead of leaving the screen.
    BackHandler(mode == AuthViewModel.Mode.FORGOT) { vm.setMode(AuthViewModel.Mode.SIGN_IN) }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        if (canGoBack) McTopBar("", onBack = { nav?.popBackStack() })
        // With a top bar there is no extra gap. Without one, 40 dp keeps the title away from the
        // top inset.
        Spacer(Modifier.height(if (canGoBack) 0.dp else 40.dp))

        FormColumn {
            Text("CALLATRA", style = MaterialTheme.typography.displayLarge, color = McColors.mustard)
            Box(
                Modifier.rotate(-2f).sticker(McColors.bubblegum, McShapes.sm)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(
                    "Reply to anything with a meme.",
                    style = MaterialTheme.typography.titleMedium, color = McColors.outline,
                )
            }
            Spacer(Modifier.height(8.dp))

            // The signed-out notice takes priority. The ChainRoute banner below is suppressed
            // whenever a notice exists, so at most one banner is shown.
            if (notice != null) Banner(notice)
            if (pending is ChainRoute && notice == null) {
                Banner(
                    if (pending.openComposer) "Sign in or create an account to reply. It takes a minute."
                    else "Sign in to keep watching.",
                )
            }

            if (sentTo != null && mode == AuthViewModel.Mode.FORGOT) {
                SentCard(
                    title = "Check your email",
                    body = "We sent a reset link to $sentTo. Open it on this phone" +
                        " to pick a new password.",
                ) { vm.setMode(AuthViewModel.Mode.SIGN_IN) }
            } else if (sentTo != null) {
                SentCard(
                    title = "Check your email",
                    body = "We sent a link to $sentTo. Open it to finish creating your account.",
                ) { vm.setMode(AuthViewModel.Mode.SIGN_IN) }
            } else if (mode == AuthViewModel.Mode.FORGOT) {
                Text("Reset your password", style = MaterialTheme.typography.titleLarge)
                Text(
                    "Enter the email you signed up with. We'll send you a link.",
                    style = MaterialTheme.typography.bodyLarge, color = McColors.muted,
                )
                // In the reset form, the keyboard's Done action submits directly with the same
                // call as the button.
                McTextField(
                    value = email, onValueChange = { email = it; vm.clearError("email") },
                    label = "Email", modifier = Modifier.testTag("email"),
                    error = errors.email, keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done, onImeAction = { vm.forgot(email) },
                )
                errors.form?.let { FormError(it) }
                StickerButton(
                    "Send reset link", { vm.forgot(email) },
                    Modifier.fillMaxWidth().testTag("submit"), loading = busy,
                )
                StickerTextButton(
                    "Back to sign in", { vm.setMode(AuthViewModel.Mode.SIGN_IN) },
                    Modifier.align(Alignment.CenterHorizontally),
                )
            } else {
                // Every mode except FORGOT lands here; anything other than SIGN_UP renders as
                // sign-in.
                val signUp = mode == AuthViewModel.Mode.SIGN_UP
                Text(
                    if (signUp) "Create your account" else "Welcome back",
                    style = MaterialTheme.typography.titleLarge,
                )
                McTextField(
                    value = email, onValueChange = { email = it; vm.clearError("email") },
                    label = "Email", modifier = Modifier.testTag("email"),
                    error = errors.email, keyboardType = KeyboardType.Email,
                )
                if (signUp) {
                    // Each keystroke is also fed to vm.usernames, whose status flow drives the
                    // availability state passed to the field.
                    UsernameField(
                        value = username,
                        onValueChange = { username = it; vm.clearError("username"); vm.usernames.onChange(it) },
                        status = usernameStatus,
                        modifier = Modifier.testTag("username"),
                        error = errors.username,
                    )
                }
                // The keyboard action repeats the button's submit branch. Both lambdas must be
                // kept in step when either changes.
                PasswordField(
                    value = password, onValueChange = { password = it; vm.clearError("password") },
                    modifier = Modifier.testTag("password"),
                    hint = if (signUp) "At least 8 characters" else null,
                    error = errors.password,
                    onImeAction = {
                        if (signUp) vm.signUp(email, username, password) else vm.signIn(email, password)
                    },
                )
                // Placed below the password field and aligned to the end.
                if (!signUp && emailWorks) {
                    // Shown only when email delivery works.
                    StickerTextButton(
                        "Forgot password?", { vm.setMode(AuthViewModel.Mode.FORGOT) },
                        Modifier.align(Alignment.End).testTag("forgot-password"),
                        color = McColors.muted,
                    )
                }
                // Form-level errors sit directly above the submit button in both the reset and the
                // sign-in/sign-up bodies.
                errors.form?.let { FormError(it) }
                StickerButton(
                    if (signUp) "Create account" else "Sign in",
                    { if (signUp) vm.signUp(email, username, password) else vm.signIn(email, password) },
                    Modifier.fillMaxWidth().testTag("submit"), loading = busy,
                )
                // Toggles between SIGN_IN and SIGN_UP only. The field values survive because they
                // live in this composable, not in the mode.
                StickerTextButton(
                    if (signUp) "I already have an account" else "New here? Create an account",
                    { vm.setMode(if (signUp) AuthViewModel.Mode.SIGN_IN else AuthViewModel.Mode.SIGN_UP) },
                    Modifier.align(Alignment.CenterHorizontally).testTag("toggle-mode"),
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Full-width dark sticker with light text, used for both the signed-out notice and the
 * pending-chain prompt.
 */
@Composable
private fun Banner(text: String) {
    Box(
        Modifier.fillMaxWidth().sticker(McColors.inkHigh, McShapes.sm).padding(14.dp),
    ) { Text(text, style = MaterialTheme.typography.bodyLarge, color = McColors.paper) }
}

/**
 * The form-error tag lets UI tests find whichever form-level error is showing.
 */
@Composable
private fun FormError(text: String) {
    Text(text, color = McColors.tomato, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("form-error"))
}

/**
 * Confirmation card with a mail icon. onBack is wired to its only button, "Back to sign in".
 */
@Composable
private fun SentCard(title: String, body: String, onBack: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().sticker(McColors.inkRaised, McShapes.md).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Rounded.MarkEmailRead, null, Modifier.size(36.dp), tint = McColors.mint)
        Text(title, style = MaterialTheme.typography.titleLarge)
        Text(body, style = MaterialTheme.typography.bodyLarge, color = McColors.muted)
        StickerTextButton("Back to sign in", onBack)
    }
}

/** Last step after sign-in: pick a username if needed, accept the terms, confirm the age. */
@Composable
fun OnboardingScreen(vm: AppViewModel, me: Me) {
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    // The checker is tied to this composition's coroutine scope, which Compose cancels when the
    // screen leaves composition.
    val checker = rememberUsernameChecker(vm)
    // The holders are kept beside the delegates so OnboardingSubmitAction reads and writes them.
    val statusState = checker.status.collectAsStateWithLifecycle()
    val status by statusState

    val usernameState = rememberSaveable { mutableStateOf("") }
    var username by usernameState
    val termsState = rememberSaveable { mutableStateOf(false) }
    var terms by termsState
    val ageState = rememberSaveable { mutableStateOf(false) }
    var age by ageState
    // Nothing in this screen writes tried. It starts false, so no checkbox errors appear until
    // something holding the holder passed to OnboardingSubmitAction sets it.
    val triedState = rememberSaveable { mutableStateOf(false) }
    val tried by triedState
    // Cleared on every username edit here; any other value arrives through the holder given to
    // OnboardingSubmitAction.
    val usernameErrorState = rememberSaveable { mutableStateOf<String?>(null) }
    var usernameError by usernameErrorState
    // Saveable, so an open sign-out dialog survives a configuration change.
    var confirmSignOut by rememberSaveable { mutableStateOf(false) }

    // When the user already has a username, the field is hidden and the greeting shows that name
    // instead.
    val needsName = !me.usernameSet
    // Trimming trailing slashes keeps exactly one slash before legal/ in the links below, even
    // when the configured base ends with one.
    val web = vm.backend.config.webBaseUrl.trimEnd('/')

    // Back asks to sign out instead of leaving the screen.
    BackHandler { confirmSignOut = true }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(48.dp))
        FormColumn {
            // For example, a profile username of kit produces the heading WELCOME, @KIT. Without a
            // username the heading is just WELCOME.
            val welcome = if (me.usernameSet) ", @${me.profile.username.uppercase()}" else ""
            Text(
                "WELCOME$welcome",
                style = MaterialTheme.typography.displayMedium, color = McColors.mustard,
            )
            Text(
                "One last step: confirm a couple of things.",
                style = MaterialTheme.typography.bodyLarge, color = McColors.paper,
            )

            if (needsName) {
                UsernameField(
                    value = username,
                    onValueChange = { username = it; usernameError = null; checker.onChange(it) },
                    status = status,
                    modifier = Modifier.testTag("username"),
                    error = usernameError,
                )
            }

            // The red state appears only after a submit attempt while the box is still unchecked;
            // ticking it clears the error on the next recomposition.
            CheckRow(
                checked = terms, onCheckedChange = { terms = it },
                error = tried && !terms, modifier = Modifier.testTag("terms"),
            ) {
                val text = buildAnnotatedString {
                    append("I agree to the ")
                    // LinkAnnotation.Url makes the word itself tappable, and Compose opens the
                    // address through the platform URI handler.
                    withLink(LinkAnnotation.Url("$web/legal/terms", linkStyle())) { append("Terms") }
                    append(" and ")
                    withLink(LinkAnnotation.Url("$web/legal/privacy", linkStyle())) { append("Privacy Policy") }
                }
                Text(text, style = MaterialTheme.typography.bodyLarge, color = McColors.paper)
            }
            // Shown together with the red checkbox when tried is true and terms is false.
            if (tried && !terms) {
                Text("Please agree to continue.", style = MaterialTheme.typography.bodyMedium, color = McColors.tomato)
            }

            // Same rule as the terms box: red only after a submit attempt while unchecked.
            CheckRow(
                checked = age, onCheckedChange = { age = it },
                error = tried && !age, modifier = Modifier.testTag("age"),
            ) { Text("I am 13 or older.", style = MaterialTheme.typography.bodyLarge, color = McColors.paper) }
            if (tried && !age) {
                Text("CallaTra is for people 13 and older.", style = MaterialTheme.typography.bodyMedium, color = McColors.tomato)
            }

            // The app view model's error, for example from the submit, is shown just above the
            // button.
            error?.let { Text(it, color = McColors.tomato, style = MaterialTheme.typography.bodyMedium) }

            // Validation runs only on submit (submitOnboarding).
            val submit = OnboardingSubmitAction(
                needsName, vm, me, triedState, usernameState, statusState, usernameErrorState, termsState, ageState,
            )
            // submit is rebuilt on each recomposition with the current needsName and the same
            // state holders, and the button calls it directly as its click action.
            StickerButton(
                "Start making memes", submit, Modifier.fillMaxWidth().testTag("continue"),
                loading = busy,
            )
            StickerTextButton(
                "Sign out", { confirmSignOut = true }, Modifier.align(Alignment.CenterHorizontally),
                color = McColors.muted,
            )
        }
    }

    // Drawn outside the Column so it overlays the form. Confirm closes the dialog before asking
    // the view model to sign out.
    if (confirmSignOut) {
        ConfirmDialog(
            "Sign out?",
            "You can finish setting up next time you sign in.",
            "Sign out",
            onConfirm = { confirmSignOut = false; vm.signOut() },
            onDismiss = { confirmSignOut = false },
        )
    }
}

/**
 * Builds a new link style on each call: mustard colour, bold and underlined.
 */
private fun linkStyle() = TextLinkStyles(SpanStyle(color = McColors.mustard, fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline))

/**
 * remember has no keys, so the checker is created once and keeps the first scope and backend even
 * if a different view model is passed later.
 */
@Composable
private fun rememberUsernameChecker(vm: AppViewModel): UsernameChecker {
    val scope = rememberCoroutineScope()
    return remember { UsernameChecker(scope, vm.backend) }
}

/**
 * Both the success Continue button and Not now call onDone, which the graph maps to popping the
 * back stack.
 */
@Composable
fun ResetPasswordScreen(onDone: () -> Unit, vm: ResetPasswordViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    // Kept separate from error so each field shows its own message.
    val confirmError by vm.confirmError.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    var password by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        McTopBar("New password")
        FormColumn {
            // Once done is true, the success text and the Continue button are drawn, and
            // return@FormColumn skips the rest of the form.
            if (done) {
                Text("Your password is updated.", style = MaterialTheme.typography.titleLarge)
                Text(
                    "You're signed in. Use the new password next time.",
                    style = MaterialTheme.typography.bodyLarge, color = McColors.muted,
                )
                StickerButton("Continue", onDone, Modifier.fillMaxWidth().testTag("continue"))
                return@FormColumn
            }

            Text(
                "Pick a new password for your account.",
                style = MaterialTheme.typography.bodyLarge, color = McColors.muted,
            )
            // Next moves focus to the confirmation field instead of submitting, so only the second
            // field saves from the keyboard.
            PasswordField(
                value = password, onValueChange = { password = it },
                modifier = Modifier.testTag("new-password"), label = "New password",
                hint = "At least 8 characters", error = error,
                imeAction = ImeAction.Next,
            )
            // The keyboard action passes the same two strings as the Save button.
            PasswordField(
                value = confirm, onValueChange = { confirm = it },
                modifier = Modifier.testTag("confirm-password"), label = "Type it again",
                error = confirmError,
                onImeAction = { vm.save(password, confirm) },
            )
            StickerButton(
                "Save password", { vm.save(password, confirm) },
                Modifier.fillMaxWidth().testTag("submit"), loading = busy,
            )
            // Lets the user leave without choosing a new password.
            Row {
                // Wrapped in a Row so the button keeps its own width at the start edge.
                StickerTextButton("Not now", onDone, color = McColors.muted)
            }
        }
    }
}
