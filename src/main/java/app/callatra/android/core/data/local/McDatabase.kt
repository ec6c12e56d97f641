/*
 * Room database declaring the cache, outbox and pending-read tables, with one abstract DAO
 * accessor per table.
 */
package app.callatra.android.core.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [CacheEntity::class, OutboxEntity::class, PendingReadEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class McDatabase : RoomDatabase() {
    abstract fun cache(): CacheDao

    abstract fun outbox(): OutboxDao

    abstract fun pendingReads(): PendingReadDao

    companion object {
        /**
         * File name that DatabaseModule passes to Room.databaseBuilder.
         */
        const val NAME = "callatra.db"
    }
}
