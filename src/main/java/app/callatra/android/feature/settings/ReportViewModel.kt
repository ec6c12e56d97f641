/*
 * Sends one report about the post, user or chain named by the navigation route, and exposes busy,
 * error and done flows for the screen. submit() checks the reason, builds a ReportInput and calls
 * Backend. On success it hides a reported post locally through Prefs before setting done. Failures
 * become messages, with a sign-in hint for signed-out users.
 */
package app.callatra.android.feature.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.ReportInput
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.toAppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.nav.ReportRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject

@HiltViewModel
class ReportViewModel @Inject constructor(
    private val backend: Backend,
    private val prefs: Prefs,
    savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * The route is decoded once from SavedStateHandle. Its targetType chooses which id field the
     * report carries.
     */
    val route = savedState.toRoute<ReportRoute>()
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val done = MutableStateFlow(false)

    /**
     * This is read fresh on every access, so it reflects sign-in changes made after the ViewModel
     * was created.
     */
    val signedIn: Boolean get() = backend.userId != null

    fun submit(reason: String?, details: String, alsoBlock: Boolean) {
        // The reason check comes before the busy guard, so a missing reason always shows this
        // message.
        if (reason == null) {
            error.value = "Pick what's wrong first."
            return
        }
        if (busy.value) return
        busy.value = true
        error.value = null
        viewModelScope.launch {
            try {
                // Only the id matching targetType is filled. For example, "user" sends
                // reportedUserId = targetId with postId and chainId null, while any other type
                // leaves all three null.
                backend.report(
                    ReportInput(
                        targetType = route.targetType,
                        postId = if (route.targetType == "post") route.targetId else null,
                        reportedUserId = if (route.targetType == "user") route.targetId else null,
                        chainId = if (route.targetType == "chain") route.targetId else null,
                        reason = reason,
                        details = details.trim().takeIf { it.isNotEmpty() },
                        // Blocking is only requested when signed in.
                        alsoBlock = if (alsoBlock && signedIn) true else null,
                    ),
                )
                // Only post reports add the id to hiddenPosts; user and chain reports change no
                // local state.
                if (route.targetType == "post") prefs.hiddenPosts.value = prefs.hiddenPosts.value + route.targetId
                done.value = true
            } catch (t: Exception) {
                if (t is CancellationException) throw t
                val appError = t.toAppError()
                // Signed-out users who get a forbidden or unauthenticated domain code see a
                // sign-in hint. Everyone else gets the generic message.
                error.value = if (!signedIn && appError is AppError.Domain &&
                    appError.code in setOf("forbidden", "unauthenticated")
                ) "Sign in to report, or report it from the web page of this chain."
                else appError.userMessage()
            } finally {
                busy.value = false
            }
        }
    }
}
