/*
 * Models an intake outcome as exactly one of two sealed cases: an accepted draft or a rejection
 * error.
 */
package app.callatra.android.creation.intake

import app.callatra.android.core.draft.MemeDraft

sealed interface IntakeResult {
    data class Accepted(
        val draft: MemeDraft,
    ) : IntakeResult

    data class Rejected(
        val error: IntakeError,
    ) : IntakeResult
}
