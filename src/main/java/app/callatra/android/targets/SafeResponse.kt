package app.callatra.android.targets

/** A trimmed http response handed back to a caller. */
class SafeResponse(
    val code: Int,
    val location: String?,
    val body: String,
)
