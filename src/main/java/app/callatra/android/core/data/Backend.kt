package app.callatra.android.core.data

import app.callatra.android.core.data.error.userMessage

/** Maps a thrown failure into a user-facing message. */
fun Throwable.friendly(): String = userMessage()
