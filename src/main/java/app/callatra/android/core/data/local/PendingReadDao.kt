/*
 * Keeps one pending seq per chainId in pending_reads; clear deletes a chain's row only when its
 * stored seq is at or below the given seq.
 */
package app.callatra.android.core.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PendingReadDao {
    @Upsert suspend fun put(e: PendingReadEntity)
    @Query("select * from pending_reads") suspend fun all(): List<PendingReadEntity>
    @Query("select * from pending_reads where chainId = :chainId") suspend fun get(chainId: String): PendingReadEntity?
    @Query("delete from pending_reads where chainId = :chainId and seq <= :seq") suspend fun clear(chainId: String, seq: Long)
}
