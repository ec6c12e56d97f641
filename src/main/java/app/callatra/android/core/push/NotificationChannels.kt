/*
 * Defines the four channel ids that posted notifications refer to and registers those channels
 * with the system, followed by capture's channels.
 */
package app.callatra.android.core.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import app.callatra.android.capture.CaptureNotifications

/**
 * The app's notification channels: chain activity, friendships, sending, and
 * account health.
 */
object NotificationChannels {
    /**
     * Push messages land in this channel unless their type is a friend event or a moderation
     * notice.
     */
    const val CHAINS = "chains"
    const val FRIENDS = "friends"
    const val SENDING = "sending"
    const val GENERAL = "general"

    fun ensure(ctx: Context) {
        // Without a NotificationManager nothing is registered, capture's channels included.
        val manager = ctx.getSystemService(NotificationManager::class.java) ?: return
        val channels = listOf(
            NotificationChannel(CHAINS, "New memes in your chains", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(FRIENDS, "Friend requests", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(SENDING, "Sending", NotificationManager.IMPORTANCE_LOW),
            NotificationChannel(GENERAL, "Account and safety", NotificationManager.IMPORTANCE_DEFAULT),
        )
        // Calling this again for existing ids does not change the importance the user has set, so
        // repeating the call does not reset their choices.
        manager.createNotificationChannels(channels)
        // Capture's own channels; a failure there is ignored.
        runCatching { CaptureNotifications.ensure(ctx) }
    }
}
