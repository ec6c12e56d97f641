package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

/** Where the draft's source came from. */
@Serializable
public enum class SourceKind { UPLOAD, CAMERA, LIBRARY, SCREEN }
