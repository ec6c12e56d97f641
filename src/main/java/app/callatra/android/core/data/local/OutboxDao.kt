/*
 * Room queries over the outbox table, keyed by sendId. An entry counts as active unless its state
 * is 'sent' or 'canceled'. The observe queries return Flows that re-emit when the table changes,
 * and the rest are one-shot suspend calls.
 */
package app.callatra.android.core.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    /**
     * With IGNORE, inserting an existing sendId keeps the stored row, while upsert overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(e: OutboxEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(e: OutboxEntity)

    @Query("SELECT * FROM outbox WHERE sendId = :id")
    suspend fun get(id: String): OutboxEntity?

    @Query(
        "SELECT * FROM outbox WHERE state != 'sent' AND state != 'canceled' ORDER BY createdAt DESC",
    )
    fun observeActive(): Flow<List<OutboxEntity>>

    @Query("SELECT * FROM outbox WHERE sendId = :id")
    fun observe(id: String): Flow<OutboxEntity?>

    @Query("SELECT * FROM outbox ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<OutboxEntity>>

    /**
     * Counts the same rows that observeActive emits.
     */
    @Query("SELECT count(*) FROM outbox WHERE state != 'sent' AND state != 'canceled'")
    suspend fun activeCount(): Int

    @Query("DELETE FROM outbox WHERE sendId = :id")
    suspend fun delete(id: String)

    /**
     * Includes drafts referenced by sent entries, since only canceled entries are excluded.
     */
    @Query("SELECT DISTINCT draftId FROM outbox WHERE draftId IS NOT NULL AND state != 'canceled'")
    suspend fun referencedDrafts(): List<String>

    /** Prunes `sent` entries last updated before [before]. */
    @Query("DELETE FROM outbox WHERE state = 'sent' AND updatedAt < :before")
    suspend fun pruneSent(before: Long)
}
