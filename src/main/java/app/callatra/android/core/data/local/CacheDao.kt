/*
 * Room access to the cache table, one row per key, plus age-based pruning of the paging rows.
 */
package app.callatra.android.core.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface CacheDao {
    @Upsert
    suspend fun put(e: CacheEntity)

    @Query("select * from cache where `key` = :key")
    suspend fun get(key: String): CacheEntity?

    @Query("delete from cache where `key` = :key")
    suspend fun delete(key: String)

    /**
     * Keeps only the keep newest chain_page: rows by fetchedAt; other keys stay untouched, and
     * keep 0 removes every chain_page: row.
     */
    @Query("delete from cache where `key` like 'chain_page:%' and `key` not in (select `key` from cache where `key` like 'chain_page:%' order by fetchedAt desc limit :keep)")
    suspend fun trimChainPages(keep: Int)
}
