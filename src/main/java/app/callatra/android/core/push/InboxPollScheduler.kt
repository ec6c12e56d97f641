package app.callatra.android.core.push

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.callatra.android.core.config.PollingConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InboxPollScheduler @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val config: PollingConfig,
    private val push: PushConfig
) {
    /**
     * Looked up on each access rather than held.
     */
    private val wm: WorkManager get() = WorkManager.getInstance(ctx)

    /**
     * Polls wait until any network connection is available.
     */
    private val connected = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED).build()

    /**
     * Periodic background inbox poll, never more often than every 15 minutes (WorkManager's
     * minimum periodic interval). When FCM is configured and registered, the periodic poll is
     * cancelled instead.
     */
    fun schedulePeriodic() {
        // Push-registered devices rely on FCM, so only the periodic poll is dropped; one-off polls
        // still run.
        if (push.fcmConfigured && push.registered) { wm.cancelUniqueWork(PERIODIC); return }
        // Interval is clamped up: 60_000 ms becomes 900_000 ms (15 minutes).
        val req = PeriodicWorkRequest.Builder(
            InboxPollWorker::class.java,
            maxOf(config.periodicIntervalMs, 900_000L), TimeUnit.MILLISECONDS
        ).setConstraints(connected).addTag(TAG).build()
        // UPDATE applies new settings to an existing periodic poll without dropping its schedule.
        wm.enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.UPDATE, req)
    }

    /** Coalesced one-off poll (simultaneous opens merge via [ONE_OFF] + REPLACE). */
    fun runNow(delayMs: Long = 0L) {
        val req = OneTimeWorkRequest.Builder(InboxPollWorker::class.java)
            .setConstraints(connected)
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .addTag(TAG).build()
        // REPLACE cancels a pending one-off, so repeated calls restart the delay from the latest
        // call.
        wm.enqueueUniqueWork(ONE_OFF, ExistingWorkPolicy.REPLACE, req)
    }

    /** App foreground: bump immediately. */
    fun onStart() = runNow(0)

    /** App background: poll once after the configured delay. */
    fun onStop() = runNow(config.onStopDelayMs)

    /**
     * Both one-off and periodic polls carry TAG, so this stops both.
     */
    fun cancelAll(): Operation = wm.cancelAllWorkByTag(TAG)

    companion object {
        const val TAG = "inbox-poll"
        // Distinct unique-work names per mode so a one-off bump never cancels the periodic.
        const val ONE_OFF = "$TAG-once"
        const val PERIODIC = "$TAG-periodic"
    }
}
