/*
 * Turns Supabase Realtime row changes into Kotlin flows for the data layer. Each chainChanges call
 * builds a new cold flow whose channel lives only while it is collected. inboxSignals caches one
 * shared flow per user id, so concurrent collectors reuse one channel. Both paths register their
 * change listeners, subscribe within 20 seconds, log a timeout instead of failing, and hand
 * channel removal to the hub's own scope on close. disconnect empties that cache, so later
 * inboxSignals calls build new flows.
 */
package app.callatra.android.core.data.realtime

import android.util.Log
import app.callatra.android.core.data.Backend
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Centralized Supabase Realtime subscriptions. One shared inbox signal per user fans out to every
 * inbox observer; chain channels are demand-scoped (attached only while the flow is collected).
 *
 * Every channel joins as private.
 *
 * Reliability: this is best-effort. A channel that can't subscribe within the timeout is only logged;
 * the flow stays open without emitting.
 */
@Singleton
class RealtimeHub @Inject constructor(private val backend: Backend) {

    /**
     * SupervisorJob keeps one failed cleanup or sharing coroutine from cancelling the rest, and
     * this scope outlives collectors so removal work launched from awaitClose still runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by user id and guarded by locking on the map itself, both here and in disconnect.
     */
    private val inboxFlows = HashMap<String, Flow<Unit>>()

    val available: Boolean get() = backend.configured

    /**
     * Subscribes to a chain's post channel and emits the id of each inserted or updated post. Cold:
     * collecting opens the channel (timeout-bounded), closing the flow removes the channel.
     */
    fun chainChanges(chainId: String): Flow<PostChange> {
        // Without a configured backend or signed-in user, the returned flow completes at once with
        // no items.
        if (!backend.configured || backend.userId == null) return emptyFlow()
        return callbackFlow {
            val client = backend.client
            val channelId = "chain:$chainId"
            val channel = client.realtime.channel(channelId) { isPrivate = true }
            // Listeners are created before subscribe, the order this library needs for the join to
            // include them.
            val inserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
                table = "posts"; filter("chain_id", FilterOperator.EQ, chainId)
            }
            val updates = channel.postgresChangeFlow<PostgresAction.Update>(schema = "public") {
                table = "posts"; filter("chain_id", FilterOperator.EQ, chainId)
            }
            val insertJob = launch {
                // trySend does not suspend; a change whose record has no readable id is sent with
                // a null id.
                inserts.collect { action -> trySend(PostChange.Inserted(action.record.idOf())) }
            }
            val updateJob = launch {
                updates.collect { action -> trySend(PostChange.Updated(action.record.idOf())) }
            }
            try {
                withTimeout(20_000L) { channel.subscribe(blockUntilSubscribed = true) }
            } catch (t: Exception) {
                // A timeout is a subtype of CancellationException, so it is excluded here and only
                // logged; any other cancellation, such as the collector going away, is rethrown.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                Log.w(TAG, "chain channel did not subscribe: ${t.message}")
            }
            awaitClose {
                insertJob.cancel()
                updateJob.cancel()
                // awaitClose's block cannot suspend, so removal is launched on the hub scope, and
                // any failure is discarded.
                scope.launch { runCatching { client.realtime.removeChannel(channel) } }
            }
        }
    }

    /** Bump-style signal: emits Unit whenever an inbox event for this user is inserted. */
    fun inboxSignals(uid: String): Flow<Unit> = synchronized(inboxFlows) {
        // WhileSubscribed(5_000) keeps the channel open for 5 seconds after the last collector
        // leaves, so a quick re-collect reuses it. replay = 0 means a new collector sees only
        // signals sent after it joins.
        inboxFlows.getOrPut(uid) {
            callbackFlow {
                val client = backend.client
                val channelId = "inbox:$uid"
                val channel = client.realtime.channel(channelId) { isPrivate = true }
                val inserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
                    table = "inbox_events"; filter("user_id", FilterOperator.EQ, uid)
                }
                val job = launch { inserts.collect { trySend(Unit) } }
                try {
                    withTimeout(20_000L) { channel.subscribe(blockUntilSubscribed = true) }
                } catch (t: Exception) {
                    if (t is CancellationException && t !is TimeoutCancellationException) throw t
                    Log.w(TAG, "inbox channel did not subscribe: ${t.message}")
                }
                awaitClose {
                    job.cancel()
                    scope.launch { runCatching { client.realtime.removeChannel(channel) } }
                }
            }.shareIn(scope, SharingStarted.WhileSubscribed(5_000), replay = 0)
        }
    }

    fun disconnect() {
        if (!backend.configured) return
        // Only drops cached flows; channel teardown happens asynchronously below.
        synchronized(inboxFlows) { inboxFlows.clear() }
        scope.launch {
            // Each step is wrapped separately so a failed channel removal still lets the
            // disconnect run.
            runCatching { backend.client.realtime.removeAllChannels() }
            runCatching { backend.client.realtime.disconnect() }
        }
    }

    /**
     * Yields null when "id" is absent or is not a JSON primitive, because jsonPrimitive throws for
     * arrays and objects.
     */
    private fun JsonObject.idOf(): String? = try {
        this["id"]?.jsonPrimitive?.content
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val TAG = "RealtimeHub"
    }
}
