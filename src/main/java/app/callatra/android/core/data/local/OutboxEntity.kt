package app.callatra.android.core.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Persisted outbound send. */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val sendId: String,
    val draftId: String?,
    val kind: String,
    val contentJson: String,
    val targetsJson: String,
    val postIdsJson: String,
    val linkChainId: String?,
    val mediaId: String?,
    val state: String,
    val step: String,
    val progress: Float,
    val errorCode: String?,
    val retryable: Boolean,
    val attempts: Int,
    val tusUrl: String?,
    val tusOffset: Long,
    val shareUrl: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
