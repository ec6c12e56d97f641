package app.callatra.android.creation.export

/** Muxer selection for export. */
enum class MuxerChoice { IN_APP_STREAMABLE, MEDIA3_DEFAULT }
