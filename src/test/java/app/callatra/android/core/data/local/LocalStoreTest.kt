/*
 * Builds a fresh in-memory McDatabase for each test. It checks the outbox and pending-read DAOs
 * row by row, then CacheStore over the cache DAO: typed reads, deletes, and how many chain pages
 * the store keeps.
 */
package app.callatra.android.core.data.local

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Room DAOs as their declarations state them, on Robolectric's SQLite, and the cache store over them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStoreTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), McDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Builds an outbox row in which only the id, draft id, state, progress and time vary; at fills
     * the last two columns.
     */
    private fun send(id: String, state: String, at: Long, draft: String? = null, progress: Float = 0f) = OutboxEntity(
        id, draft, "meme", "{}", "[]", "[]", null, null, state, "upload", progress, null, true, 0, null, 0, null, at, at,
    )

    @Test
    fun outboxOrderFiltersAndConflicts() = runBlocking {
        val dao = db.outbox()
        dao.insert(send("a", "queued", 1, draft = "d1"))
        dao.insert(send("b", "failed", 3, draft = "d2"))
        dao.insert(send("c", "sent", 2, draft = "d3"))
        dao.insert(send("d", "canceled", 4, draft = "d4"))
        // Active covers queued and failed rows, newest first: b at time 3 comes before a at time
        // 1. observeAll orders all four rows by time, descending.
        assertEquals(listOf("b", "a"), dao.observeActive().first().map { it.sendId })
        assertEquals(listOf("d", "b", "c", "a"), dao.observeAll().first().map { it.sendId })
        assertEquals(2, dao.activeCount())
        // The canceled row's draft d4 is not listed, while the sent row's d3 is.
        assertEquals(setOf("d1", "d2", "d3"), dao.referencedDrafts().toSet())
        // insert keeps the stored row, upsert replaces it.
        dao.insert(send("a", "uploading", 1, progress = 0.5f))
        assertEquals("queued", dao.get("a")!!.state)
        dao.upsert(send("a", "uploading", 1, progress = 0.5f))
        // The upsert also replaced the draft id with null, since observe returns a row equal to
        // the new one in every column.
        assertEquals(send("a", "uploading", 1, progress = 0.5f), dao.observe("a").first())
        // pruneSent removes only sent rows with a time strictly below before: c at 2 survives
        // before = 2 and is removed at before = 3.
        dao.pruneSent(before = 2)
        assertNotNull(dao.get("c"))
        dao.pruneSent(before = 3)
        dao.delete("b")
        assertEquals(listOf("d", "a"), dao.observeAll().first().map { it.sendId })
    }

    @Test
    fun pendingReadsReplaceAndClearUpToSeq() = runBlocking {
        val dao = db.pendingReads()
        dao.put(PendingReadEntity("c1", 5))
        // put replaces the row for a chain even when the new seq is lower, so c1 now holds 3
        // rather than the larger 5.
        dao.put(PendingReadEntity("c1", 3))
        dao.put(PendingReadEntity("c2", 7))
        assertEquals(3L, dao.get("c1")!!.seq)
        // clear removes the row only when its seq is at most the given value: 2 leaves seq 3 in
        // place, while 3 removes it.
        dao.clear("c1", 2)
        assertNotNull(dao.get("c1"))
        dao.clear("c1", 3)
        assertEquals(listOf(PendingReadEntity("c2", 7)), dao.all())
    }

    @Test
    fun cacheStoreReadsBackAndKeepsTheNewestTwentyChainPages() = runBlocking {
        val store = CacheStore(db.cache(), Json)
        val strings = ListSerializer(String.serializer())
        store.put(CacheStore.ME, strings, listOf("x"))
        assertEquals(listOf("x"), store.get(CacheStore.ME, strings))
        // A document that no longer fits its serializer reads as missing.
        assertNull(store.get(CacheStore.ME, Int.serializer()))
        store.delete(CacheStore.ME)
        assertNull(store.get(CacheStore.ME, strings))

        val now = System.currentTimeMillis()
        db.cache().put(CacheEntity(CacheStore.FRIENDS, "[]", 0))
        // This adds twenty chain pages, with s0 the oldest. Storing a twenty-first through
        // CacheStore drops s0, and FRIENDS at time 0 stays because only chain pages are counted.
        repeat(20) { db.cache().put(CacheEntity(CacheStore.chainPage("s$it"), "[]", now - 100 + it)) }
        store.put(CacheStore.chainPage("new"), strings, emptyList())
        assertNull(store.get(CacheStore.chainPage("s0"), strings))
        for (key in listOf("s1", "s19", "new")) assertNotNull(key, store.get(CacheStore.chainPage(key), strings))
        assertEquals(emptyList<String>(), store.get(CacheStore.FRIENDS, strings))
    }
}
