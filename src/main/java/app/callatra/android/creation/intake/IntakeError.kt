package app.callatra.android.creation.intake

/** Why an intake was refused. */
enum class IntakeError {
    /** The file or uri could not be read. */
    UNREADABLE,

    /** Larger than the import lane's byte ceiling. */
    TOO_LARGE,

    /** Shorter than the minimum clip length. */
    TOO_SHORT,

    /** Longer than the import lane's duration ceiling. */
    TOO_LONG,
}
