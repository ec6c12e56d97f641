package app.callatra.android.core.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.error.toAppError
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.repo.AccountManager
import app.callatra.android.core.push.FirebaseBootstrap
import app.callatra.android.core.push.InAppBanner
import app.callatra.android.core.push.InboxSync

import dagger.hilt.android.lifecycle.HiltViewModel

import io.github.jan.supabase.auth.status.SessionStatus

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** App bootstrap: gate on session, terms/onboarding routing, auth events, push start. */
@HiltViewModel
class AppViewModel @Inject constructor(
    val backend: Backend,
    private val cache: CacheStore,
    private val account: AccountManager,
    private val inboxSync: InboxSync,
    private val firebase: FirebaseBootstrap,
    private val pendingAuth: PendingAuthStore,
    private val navigator: Navigator,
    events: AppEvents,
) : ViewModel() {

    /**
     * When the backend is not configured, the collectors in init never start, so the gate stays
     * Unconfigured.
     */
    private val _gate = MutableStateFlow<Gate>(if (backend.configured) Gate.Loading else Gate.Unconfigured)
    val gate: StateFlow<Gate> = _gate
    val me = MutableStateFlow<Me?>(null)
    /** Set when a password-recovery link was opened; cleared by [finishRecovery]. */
    val recovery = MutableStateFlow(false)
    /** Notice shown after being signed out (e.g. account deleted or an expired auth link). */
    val signedOutNotice = MutableStateFlow<String?>(null)
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    /** In-app banners published by the inbox sync. */
    val banners: SharedFlow<InAppBanner> = inboxSync.banners
    // User id the current profile was loaded for.
    private var loadedFor: String? = null

    init {
        if (backend.configured) {
            viewModelScope.launch {
                backend.sessionStatus.collect { s ->
                    when (s) {
                        is SessionStatus.Authenticated -> {
                            val uid = backend.userId
                            // A repeated Authenticated status for the user already loaded does not
                            // reload. A reload happens only when the user id changed or no profile
                            // is shown yet (Loading, SignedOut or Error).
                            val sameUser = uid == loadedFor && _gate.value !is Gate.Loading &&
                                _gate.value !is Gate.SignedOut && _gate.value !is Gate.Error
                            if (!sameUser) { loadedFor = uid; refreshMe(cacheFirst = true) }
                            return@collect
                        }
                        is SessionStatus.NotAuthenticated -> {
                            loadedFor = null
                            me.value = null
                            inboxSync.stop()   // stop inbox sync on sign-out
                            _gate.value = Gate.SignedOut
                        }
                        is SessionStatus.RefreshFailure -> {
                            // Only retry the load while still on the loading gate.
                            if (_gate.value is Gate.Loading) refreshMe(cacheFirst = true) else return@collect
                        }
                        else -> Unit
                    }
                }
            }
            viewModelScope.launch {
                events.events.collect { e ->
                    when (e) {
                        AppEvents.Event.Banned, AppEvents.Event.TermsRequired -> refreshMe(false)
                        // With no session left, an expired session ends in sign-out. Otherwise the
                        // profile is reloaded.
                        AppEvents.Event.SessionExpired -> if (!backend.hasSession) signOut() else refreshMe(false)
                        AppEvents.Event.AccountDeleted -> { signedOutNotice.value = "Your account was deleted." }
                    }
                }
            }
        }
    }

    /**
     * Skips the cache and goes straight to the network.
     */
    fun retry(): Job = viewModelScope.launch { refreshMe(cacheFirst = false) }

    suspend fun refreshMe(cacheFirst: Boolean) {
        // Serve the cached snapshot first (only if it belongs to the current user), then refresh from the network.
        if (cacheFirst) cache.get("me", Me.serializer())?.takeIf { it.profile.id == backend.userId }?.let { apply(it) }
        try {
            var fresh = backend.me()
            // A username captured before a session existed is applied once the profile is loaded.
            val pending = pendingAuth.pendingUsername
            if (!fresh.usernameSet && pending != null) {
                // The pending username is cleared before the update runs, so a failed update is
                // not retried on later refreshes. The error is shown, and the profile loaded
                // before the update is still cached and applied.
                pendingAuth.pendingUsername = null
                try { fresh = backend.updateProfile(pending, pending) }
                catch (e: Exception) {
                    // Rethrown so coroutine cancellation is not shown as an error message.
                    if (e is CancellationException) throw e
                    error.value = e.toAppError().userMessage()
                }
            }
            cache.put("me", Me.serializer(), fresh)
            apply(fresh)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val err = e.toAppError()
            // A failed refresh replaces the gate only when no profile is on screen. A background
            // failure leaves Ready, Onboarding or Banned as they are, unless the server refused the
            // session again: reloading once more would only raise SessionExpired again, so it signs out.
            if (_gate.value is Gate.Loading || _gate.value is Gate.SignedOut || _gate.value is Gate.Error) {
                _gate.value = if (err == AppError.SessionExpired) Gate.SignedOut else Gate.Error(err.userMessage())
            } else if (err == AppError.SessionExpired) signOut()
        }
    }

    private fun apply(m: Me) {
        me.value = m
        val next = when {
            m.isBanned -> Gate.Banned(m)
            m.needsOnboarding || !m.usernameSet -> Gate.Onboarding(m)
            else -> Gate.Ready(m)
        }
        // Inbox sync and push start only on the transition into Ready, not on every refresh while
        // already Ready.
        val wasReady = _gate.value is Gate.Ready
        _gate.value = next
        if (next is Gate.Ready && !wasReady) {
            signedOutNotice.value = null
            inboxSync.start()    // only once the app is ready
            firebase.startIfConfigured()
        }
    }

    /** Exchanges the code from an auth link. A recovery link sets [recovery]; a failed or
     *  expired link shows a notice. */
    fun handleAuthCallback(code: String, recoveryLink: Boolean) {
        // The stored kind is read here, before the launch, because clear() below wipes it once the
        // code exchange succeeds.
        val isRecovery = recoveryLink || pendingAuth.kind == PendingAuthStore.Kind.RECOVERY
        viewModelScope.launch {
            try {
                backend.exchangeCode(code)
                pendingAuth.clear()
                if (isRecovery) recovery.value = true
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                signedOutNotice.value = "That link has expired or was already used. Request a new one."
            }
        }
    }

    fun finishRecovery() { recovery.value = false }

    /** Onboarding: set username (if missing) then accept terms (if out of date), then refresh. */
    fun finishOnboarding(m: Me, username: String?) = run {
        if (!m.usernameSet && !username.isNullOrBlank()) backend.updateProfile(username.trim())
        // For example, termsVersion 2 with requiredTermsVersion 3 triggers acceptTerms(3). So does
        // a missing age confirmation.
        val needsTerms = m.termsVersion != m.requiredTermsVersion || !m.ageConfirmed || m.needsOnboarding
        if (needsTerms) backend.acceptTerms(m.requiredTermsVersion)
        refreshMe(cacheFirst = false)
    }

    fun signOut() {
        viewModelScope.launch {
            busy.value = true
            // These steps run in finally, so navigation is cleared and the gate reaches SignedOut
            // even when account.signOut throws.
            try { account.signOut() } finally { navigator.clear(); busy.value = false; me.value = null; _gate.value = Gate.SignedOut }
        }
    }

    /** Local echo + cache write after a self-mutation. */
    fun onMeChanged(m: Me) { me.value = m; viewModelScope.launch { cache.put("me", Me.serializer(), m) } }

    private fun run(block: suspend () -> Unit) {
        // A call made while busy is dropped, not queued. signOut also sets busy, so onboarding
        // cannot run during a sign-out.
        if (busy.value) return
        busy.value = true; error.value = null
        viewModelScope.launch {
            try { block() } catch (e: Exception) {
                if (e is CancellationException) throw e
                error.value = (e as? AppException)?.error?.userMessage() ?: e.toAppError().userMessage()
            } finally { busy.value = false }
        }
    }
}
