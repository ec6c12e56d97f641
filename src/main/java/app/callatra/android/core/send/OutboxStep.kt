package app.callatra.android.core.send

/** Step names of an outbox send. */
object OutboxStep {
    /**
     * String constants rather than an enum, so callers compare exact values.
     */
    const val UPLOAD = "upload"
    const val POST = "post"
    const val PROBE = "probe"
    const val DONE = "done"
}
