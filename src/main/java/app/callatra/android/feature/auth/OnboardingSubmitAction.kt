package app.callatra.android.feature.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.nav.AppViewModel
import app.callatra.android.core.ui.components.UsernameStatus

/** Invokes the onboarding submit with the screen's captured state. */
internal class OnboardingSubmitAction(
    private val needsName: Boolean,
    private val vm: AppViewModel,
    private val me: Me,
    private val tried: MutableState<Boolean>,
    private val username: MutableState<String>,
    private val status: State<UsernameStatus>,
    private val usernameError: MutableState<String?>,
    private val terms: MutableState<Boolean>,
    private val age: MutableState<Boolean>
) : () -> Unit {
    /**
     * Passes the state holders, not their values, so each click reads what the screen holds right
     * then, and submitOnboarding can write tried and usernameError back.
     */
    override fun invoke() =
        submitOnboarding(
            needsName,
            vm,
            me,
            tried,
            username,
            status,
            usernameError,
            terms,
            age
        )
}

/**
 * The onboarding submit. Validation runs only here: the local username rule is checked first,
 * and the checker's message is used only when that passes. Any checker status other than
 * Problem lets the name through.
 */
internal fun submitOnboarding(
    needsName: Boolean,
    vm: AppViewModel,
    me: Me,
    tried: MutableState<Boolean>,
    username: MutableState<String>,
    status: State<UsernameStatus>,
    usernameError: MutableState<String?>,
    terms: MutableState<Boolean>,
    age: MutableState<Boolean>,
) {
    tried.value = true
    usernameError.value = if (needsName) {
        AuthValidation.username(username.value) ?: (status.value as? UsernameStatus.Problem)?.message
    } else null
    if (terms.value && age.value && usernameError.value == null) {
        vm.finishOnboarding(me, if (needsName) username.value else null)
    }
}
