/*
 * Runs outbox upkeep on a background IO scope once onProcessStart is called: pruneSent gets a
 * cutoff one day back, then the active rows are read once and each row not in the FAILED state is
 * handed to SendWorker.enqueue.
 */
package app.callatra.android.core.send

import android.content.Context
import androidx.work.ExistingWorkPolicy
import app.callatra.android.core.data.local.OutboxDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Process start behaviour: prune sent rows older than 24 h and re-enqueue every active row that
 * has not failed, with the KEEP policy.
 */
@Singleton
class OutboxMaintenance @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val dao: OutboxDao
) {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onProcessStart() {
        // runCatching drops any thrown DAO or enqueue error instead of passing it to the scope.
        scope.launch {
            runCatching {
                // 24*60*60*1000 = 86,400,000 ms, exactly one day.
                val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
                dao.pruneSent(cutoff)
                // first() takes one snapshot rather than collecting updates.
                dao.observeActive().first()
                    .filterNot { it.state == OutboxState.FAILED }
                    .forEach { e ->
                        SendWorker.enqueue(ctx, e.sendId, ExistingWorkPolicy.KEEP)
                    }
            }
        }
    }
}
