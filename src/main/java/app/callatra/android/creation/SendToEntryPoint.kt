package app.callatra.android.creation

import app.callatra.android.core.send.PostSender
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Lets the send-to route, a plain composable, reach the app's [PostSender]. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SendToEntryPoint {
    fun postSender(): PostSender
}
