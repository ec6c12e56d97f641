/*
 * Exposes backend and preference values for inspection, plus a live stream of outbox rows. It also
 * offers actions to poll the inbox at once and to re-show first-run prompts. The property getters
 * read their sources on each access, so no value is cached here.
 */
package app.callatra.android.feature.settings

import androidx.lifecycle.ViewModel
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.local.OutboxDao
import app.callatra.android.core.data.local.OutboxEntity
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.push.InboxPollScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class DebugViewModel @Inject constructor(
    private val backend: Backend,
    private val prefs: Prefs,
    private val outbox: OutboxDao,
    private val poll: InboxPollScheduler,
) : ViewModel() {
    val config: McConfig get() = backend.config
    val userId: String? get() = backend.userId
    val installationId: String get() = prefs.getInstallationId()
    val inboxCursor: Long? get() = prefs.inboxCursor

    /** The outbox queue rows. */
    val outboxRows: Flow<List<OutboxEntity>> = outbox.observeAll()

    /** Runs an inbox poll now. */
    fun pollNow() {
        poll.runNow(0L)
    }

    /** Re-arm the first-run guides so they show again. */
    fun resetHints() {
        // Only these two flags are cleared; other stored preferences are left unchanged.
        prefs.swipeHintSeen = false
        prefs.notificationsAsked = false
    }
}
