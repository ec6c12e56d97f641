/*
 * Hilt module in the singleton component that builds one Room database and hands out its three
 * DAOs. The DAO providers are unscoped, but each call reads from that single database instance.
 */
package app.callatra.android.core.data.local

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * If the stored schema version has no matching migration, destructive fallback drops and
     * recreates every table, so cached data, outbox entries and pending reads are lost.
     */
    @Provides
    @Singleton
    fun database(
        @ApplicationContext ctx: Context,
    ): McDatabase = Room.databaseBuilder(ctx, McDatabase::class.java, McDatabase.NAME).fallbackToDestructiveMigration(true).build()

    @Provides fun cacheDao(db: McDatabase): CacheDao = db.cache()

    @Provides fun outboxDao(db: McDatabase): OutboxDao = db.outbox()

    @Provides fun pendingReadDao(db: McDatabase): PendingReadDao = db.pendingReads()
}
