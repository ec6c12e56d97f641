package app.callatra.android.core.push

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.realtime.RealtimeHub

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.debounce

/**
 * Keeps the app in step with the inbox while it is in the foreground.
 *
 * On process start it runs an immediate catch-up, then follows the realtime
 * inbox signals (debounced, so a burst of signals becomes a single fetch) and
 * catches up again after each. On process stop the subscription is cancelled.
 *
 * Inbox changes are announced on [changes]; each fresh event that has
 * notification text is emitted on [banners] for the UI to render.
 */
@Singleton
class InboxSync @Inject constructor(
    private val backend: Backend,
    private val realtime: RealtimeHub,
    private val reader: InboxReader,
    private val scheduler: InboxPollScheduler,
) {
    /**
     * SupervisorJob keeps the scope usable after a launched job fails, and IO suits the network
     * reads done by catch-ups.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    /**
     * With a subscriber more than four signals behind, tryEmit in changed() drops the signal
     * rather than suspending.
     */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    /** "The inbox advanced; refetch if you are showing it." Backs the bell. */
    val changes: SharedFlow<Unit> = _changes

    /**
     * Once eight banners are pending, emit suspends and holds up the rest of that catch-up.
     */
    private val _banners = MutableSharedFlow<InAppBanner>(extraBufferCapacity = 8)
    val banners: SharedFlow<InAppBanner> = _banners

    fun install() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = start()
            override fun onStop(owner: LifecycleOwner) = stop()
        })
    }

    fun start() {
        // Without a configured backend and a signed-in user, nothing is scheduled or subscribed.
        if (!backend.configured) return
        val uid = backend.userId ?: return
        scheduler.onStart()
        scheduler.schedulePeriodic()

        // A fresh session always starts from an immediate catch-up.
        job?.cancel()
        job = scope.launch {
            catchUp()
            // The catch-up runs before subscribing, so events missed while stopped show up even if
            // no signal arrives. Signals 100 ms apart keep resetting the 500 ms debounce, so five
            // of them give one catch-up 500 ms after the last.
            realtime.inboxSignals(uid)
                .debounce(500)
                .collect { catchUp() }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        // Mirrors the guard in start().
        if (backend.configured && backend.userId != null) scheduler.onStop()
    }

    /** Signals that the inbox has changed without waiting for a buffer slot. */
    fun changed() {
        _changes.tryEmit(Unit)
    }

    /** One catch-up, reused by every trigger. Never throws: a transient failure
     *  must not take the realtime subscription down with it. */
    private suspend fun catchUp() {
        try {
            val events = reader.fresh()
            // One change signal per catch-up, however many events came back.
            if (events.isNotEmpty()) _changes.emit(Unit)
            for (event in events) {
                // Events without notification text still count as a change but get no banner.
                val spec = NotificationText.of(event) ?: continue
                _banners.emit(InAppBanner(event.id, "${spec.title}: ${spec.body}", spec.url))
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            // Leave it for the next trigger.
        }
    }
}
