/*
 * Performs one WorkManager poll: it fetches fresh events and, only if there are any, shows their
 * notification texts and signals the sync; any failure other than cancellation is logged and still
 * reported as success.
 */
package app.callatra.android.core.push

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

/** One background poll: fetch fresh inbox events, notify what's new, signal the sync. */
@HiltWorker
class InboxPollWorker @AssistedInject constructor(
    @Assisted ctx: Context,
    @Assisted params: WorkerParameters,
    private val reader: InboxReader,
    private val notifier: Notifier,
    private val sync: InboxSync
) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = try {
        val events = reader.fresh()
        if (events.isNotEmpty()) {
            // Events that NotificationText.of maps to null are dropped, so show may get an empty
            // list.
            notifier.show(events.mapNotNull(NotificationText::of))
            sync.changed()
        }
        Result.success()
    } catch (e: Exception) {
        // Cancellation is rethrown so that stopped work ends instead of counting as success.
        if (e is CancellationException) throw e
        Log.w("InboxPoll", "poll failed: $e")
        // Failures are still reported as success.
        Result.success()
    }
}
