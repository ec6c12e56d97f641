package app.callatra.android.targets

/** Launch log entry: an attempt and its outcome. */
data class LaunchLogEntry(val attempt: String, val outcome: String)
