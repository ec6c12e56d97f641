package app.callatra.android.targets

/**
 * Options a user can pick at an open confirmation.
 */
public enum class ConfirmChoice {
    ALLOW_ONCE,
    ALLOW_ALWAYS,
    OPEN_NORMALLY,
}
