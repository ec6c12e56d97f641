package app.callatra.android.core.config

/**
 * Timing of the background inbox poll.
 */
data class PollingConfig(
    /** Periodic poll interval; WorkManager raises anything below 15 minutes to 15 minutes. */
    val periodicIntervalMs: Long,
    /** Delay of the single poll scheduled when the app goes to the background. */
    val onStopDelayMs: Long,
)
