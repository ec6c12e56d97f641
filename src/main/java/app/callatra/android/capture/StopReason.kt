package app.callatra.android.capture

enum class StopReason {
    USER_OVERLAY, USER_NOTIFICATION, USER_IN_APP,
    SYSTEM, MAX_LENGTH, SCREEN_OFF, LOW_STORAGE, ENCODER_ERROR;

    val systemInitiated: Boolean get() = this in setOf(SYSTEM, MAX_LENGTH, SCREEN_OFF, LOW_STORAGE, ENCODER_ERROR)

    /** Duration (ms) left after trimming this reason's end margin for a hard stop, never below zero. */
    fun hardTrimEndMs(durationMs: Long): Long {
        // e.g. USER_NOTIFICATION on 5000 ms gives 3500, while a 1000 ms clip gives 0.
        val margin = when (this) {
            USER_NOTIFICATION -> 1500L
            SYSTEM -> 800L
            USER_IN_APP -> 600L
            USER_OVERLAY -> 250L
            else -> 0L
        }
        return (durationMs - margin).coerceAtLeast(0)
    }
}
