package app.callatra.android.core.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Pending last-read position per chain. */
@Entity(tableName = "pending_reads")
data class PendingReadEntity(
    @PrimaryKey val chainId: String,
    val seq: Long,
)
