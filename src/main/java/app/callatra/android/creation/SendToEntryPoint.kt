package app.callatra.android.creation

import app.callatra.android.core.send.PostSender
import app.callatra.android.creation.intake.MediaIntake
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Lets code outside injection reach the app's singletons: the send-to route (a plain composable) its
 * [PostSender], the screen capture service the [MediaIntake] that turns a recording into a draft.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SendToEntryPoint {
    fun postSender(): PostSender
    fun mediaIntake(): MediaIntake
}
