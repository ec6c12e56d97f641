package app.callatra.android.core.push

import android.util.Log

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.MyChains
import app.callatra.android.core.data.dto.InboxEvent
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.local.Prefs

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single "read the inbox and advance the cursor". Every reader goes through it, so one
 * code path owns the cursor + dedup logic.
 */
@Singleton
class InboxReader @Inject constructor(
    private val backend: Backend,
    private val prefs: Prefs,
    private val cache: CacheStore,
    private val foreground: ForegroundChainTracker,
) {
    /** Serializes the read→advance-cursor→filter→advance-high-water→return sequence so two
     *  readers never overlap. */
    private val mutex = Mutex()

    /**
     * Read the inbox and advance the cursor, returning only genuinely-new events. The FIRST
     * run baselines (cursor := newest id, no announce). `backend.userId == null` (logged
     * out) → no-op, cursor untouched.
     *
     * Bounded catch-up: pages are read oldest-first from the cursor, following `has_more`,
     * capped at [MAX_INBOX_PAGES] pages per call.
     *
     * The cursor is advanced to the newest id READ (all pages). [Prefs.lastNotifiedEventId] is
     * a separate HIGH-WATER MARK for the notification gate: only events with an id above it are
     * announced, and it is then advanced to the newest id read, so filtered-out events (muted
     * chain / own event / foreground chain) are never reconsidered either.
     */
    suspend fun fresh(): List<InboxEvent> = mutex.withLock {
        if (backend.userId == null) return emptyList()
        val cursor = prefs.inboxCursor
        val all = mutableListOf<InboxEvent>()
        var since = cursor
        for (pageNumber in 1..MAX_INBOX_PAGES) {
            val page = backend.inbox(since, MAX)
            all += page.events
            // An empty page has no id to resume from, so the loop stops instead of asking again
            // with the same cursor.
            val advancedTo = page.events.maxOfOrNull { it.id } ?: break
            if (!page.hasMore) break
            // The next page starts after this page's newest id. For example, a cursor of 100 with
            // ids 101..150 and has_more set asks for events after 150 next.
            since = advancedTo
        }
        val newCursor = all.maxOfOrNull { it.id }
        if (cursor == null) {
            // An empty first read stores 0 rather than null, so the baseline branch runs only
            // once.
            prefs.inboxCursor = newCursor ?: 0L
            // maxOf keeps the high-water mark from moving backwards.
            prefs.lastNotifiedEventId = maxOf(prefs.lastNotifiedEventId, newCursor ?: 0L)
            return emptyList()
        }
        // If nothing was read, the cursor stays where it was.
        if (newCursor != null) prefs.inboxCursor = newCursor

        val me = backend.userId
        val mutedChainIds = cache.get("my_chains", MyChains.serializer())
            ?.chains?.filter { it.viewer.muted }?.map { it.chain.id }?.toSet() ?: emptySet()
        // The filter must use the old mark, because the mark is raised to newCursor before
        // returning.
        val seenThrough = prefs.lastNotifiedEventId
        val visible = all.filter { e ->
            e.id > seenThrough &&
                e.actor?.id != me &&
                (e.chain?.id == null || (e.chain.id !in mutedChainIds && e.chain.id != foreground.chainId.value))
        }.sortedBy { it.id }
        // High-water mark advances to the highest event id read this call.
        newCursor?.let { prefs.lastNotifiedEventId = maxOf(seenThrough, it) }
        Log.i(TAG, "read ${all.size} events after $cursor, announcing ${visible.size}")
        return visible
    }

    companion object {
        private const val TAG = "InboxPoll"
        /** `/inbox` page size. */
        private const val MAX = 50
        /** Cap on `has_more` pages in one [fresh] call — 50 events/page x 4 pages =
         *  200 events per call; a backlog past that is picked up on the next call. */
        private const val MAX_INBOX_PAGES = 4
    }
}
