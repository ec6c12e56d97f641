package app.callatra.android.core.data.repo

import android.content.Context
import androidx.work.Operation
import androidx.work.WorkManager
import app.callatra.android.core.data.local.McDatabase
import app.callatra.android.core.data.local.Prefs
import app.callatra.android.core.media.MediaCache
import app.callatra.android.core.push.Notifier
import app.callatra.android.core.send.ConversationShortcuts
import coil3.SingletonImageLoader
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears all local user data together: Room tables, user prefs, media caches and persisted files,
 * plus whatever the [UserDataLocations] contribute. Issues no network calls itself.
 */
@Singleton
class LocalWipe @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val db: McDatabase,
    private val prefs: Prefs,
    private val media: MediaCache,
    private val urls: MediaUrlRepository,
    private val shortcuts: ConversationShortcuts,
    private val notifier: Notifier,
    private val locations: Set<@JvmSuppressWildcards UserDataLocations>,
) {
    /**
     * @return the result of `pruneWork()`.
     */
    suspend fun run(): Result<Operation> = withContext(Dispatchers.IO) {
        // One instance is used both to cancel work by tag and to prune afterwards.
        val wm = WorkManager.getInstance(ctx)
        // Cancel background work before any data disappears.
        (CORE_TAGS + locations.flatMap { it.workTags() }).toSet().forEach { wm.cancelAllWorkByTag(it) }
        // Each guarded step fails on its own, so later cleanup steps still run.
        runCatching { db.clearAllTables() }
        prefs.clearUserData()
        runCatching { media.clear() }
        urls.clear()
        // Coil 3 memory and disk caches.
        runCatching { SingletonImageLoader.get(ctx).let { it.memoryCache?.clear(); it.diskCache?.clear() } }
        (listOf(File(ctx.filesDir, "drafts"), File(ctx.filesDir, "captures"), File(ctx.cacheDir, "share")) +
            locations.flatMap { it.files() }).forEach { runCatching { if (it.isDirectory) it.deleteRecursively() else it.delete() } }
        // Each name is deleted separately, so one failure does not stop the others.
        locations.flatMap { it.prefs() }.forEach { runCatching { ctx.deleteSharedPreferences(it) } }
        // Dynamic app shortcuts / push notifications still belong to the signed-out account.
        shortcuts.removeAll()
        notifier.cancelAll()
        // Pruning runs after the cancellations above. Its outcome, success or failure, becomes the
        // return value instead of being thrown.
        runCatching { wm.pruneWork() }
    }

    /**
     * These tags are merged with the feature tags, and the set removes duplicates, so each tag is
     * cancelled once.
     */
    companion object {
        /** Core WorkManager tags cancelled on wipe; features contribute more via [UserDataLocations]. */
        val CORE_TAGS = listOf("send", "inbox-poll", "queue-progress", "export")
    }
}
