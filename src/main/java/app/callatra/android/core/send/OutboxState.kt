/*
 * Lists the outbox lifecycle states as plain strings, matched against the stored state column.
 */
package app.callatra.android.core.send

/** Strings stored in Room [app.callatra.android.core.data.local.OutboxEntity.state]. */
object OutboxState {
    const val QUEUED = "queued"
    const val UPLOADING = "uploading"
    const val POSTING = "posting"
    const val WAITING = "waiting"
    const val SENT = "sent"
    const val FAILED = "failed"
}
