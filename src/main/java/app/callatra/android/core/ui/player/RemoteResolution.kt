package app.callatra.android.core.ui.player

sealed interface RemoteResolution {
    /**
     * Width and height are 0 when the payload gave none or non-numeric values.
     */
    data class Playable(val mp4Url: String, val width: Int, val height: Int) : RemoteResolution
    /** Safe, generic reason suitable to show as an error message. */
    data class Unavailable(val reason: String) : RemoteResolution
}
