/*
 * Armed, Countdown and Recording carry the draftId, while Arming does not; Done, Cancelled and
 * Failed hold the outcome, with Failed adding an optional detail.
 */
package app.callatra.android.capture

/** States of the capture lifecycle. */
sealed interface CaptureState {
    data object Idle : CaptureState
    data object Arming : CaptureState
    data class Armed(val draftId: String) : CaptureState
    /** Pre-capture countdown. */
    data class Countdown(val draftId: String) : CaptureState
    data class Recording(val draftId: String, val startedElapsedMs: Long) : CaptureState
    /**
     * Holds only the StopReason, dropping the draftId.
     */
    data class Finalizing(val reason: StopReason) : CaptureState

    data class Done(val result: CaptureResult) : CaptureState

    data object Cancelled : CaptureState
    data class Failed(val reason: String, val detail: String? = null) : CaptureState
}
