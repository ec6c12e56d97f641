package app.callatra.android.core.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Generic JSON cache row, keyed by `key`. */
@Entity(tableName = "cache")
data class CacheEntity(
    @PrimaryKey val key: String,
    val json: String,
    val fetchedAt: Long,
)
