package app.callatra.android.core.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.callatra.android.MainActivity
import app.callatra.android.R
import app.callatra.android.core.ui.theme.McColors
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows OS notifications for the given specs. A SecurityException from the
 * notification manager stops the run instead of reaching the caller.
 */
@Singleton
class Notifier @Inject constructor(
    @ApplicationContext private val ctx: Context,
) {
    /**
     * Below API 33 only the app-level switch matters. From 33 the POST_NOTIFICATIONS runtime
     * permission is also required.
     */
    fun canNotify(): Boolean =
        NotificationManagerCompat.from(ctx).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)

    fun show(specs: List<NotificationSpec>) {
        // Returns before creating channels, so nothing is set up when there is nothing to show.
        if (specs.isEmpty() || !canNotify()) return
        // Channels must exist before notify() on Android O+, or posts to them are dropped.
        NotificationChannels.ensure(ctx)
        val nm = NotificationManagerCompat.from(ctx)
        // At most MAX_PER_RUN notifications, one per tag; a group summary is
        // added when more than one spec arrives.
        val batch = specs.takeLast(MAX_PER_RUN)
        // The index goes into the request code, so two specs with the same url still get separate
        // pending intents.
        batch.forEachIndexed { i, s ->
            val n = NotificationCompat.Builder(ctx, s.channel)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setColor(McColors.mustard.toArgb())
                .setContentTitle(s.title)
                .setContentText(s.body)
                .setAutoCancel(true)
                .setGroup(GROUP)
                .setCategory(if (s.channel == "chains") "msg" else "social")
                .setContentIntent(open(s.url, i))
                .build()
            try {
                // The tag plus this id identify the notification. Reusing both replaces the
                // earlier one, and cancelChain relies on chains always using ID_CHAIN.
                nm.notify(s.tag, if (s.channel == "chains") ID_CHAIN else ID_OTHER, n)
            } catch (_: SecurityException) {
                // Skips the remaining specs and the group summary too.
                return
            }
        }
        // The count is all specs, not just those shown. With 8 specs, 5 are posted and the summary
        // reads "8 new things, and more".
        if (specs.size > 1) {
            val more = if (specs.size > batch.size) " new things, and more" else " new things"
            val summary = NotificationCompat.Builder(ctx, "chains")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setColor(McColors.mustard.toArgb())
                .setContentTitle("CallaTra")
                .setContentText("${specs.size}$more")
                .setGroup(GROUP)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setContentIntent(open("callatra://home", 99))
                .build()
            // A summary failure is ignored; the individual notifications are already posted.
            try { nm.notify(GROUP, ID_SUMMARY, summary) } catch (_: SecurityException) { }
        }
    }

    // Opens MainActivity with a VIEW intent carrying the deep link; the request
    // code keeps pending intents for different links and positions apart.
    private fun open(url: String, req: Int): PendingIntent = PendingIntent.getActivity(
        ctx,
        url.hashCode() + req,
        Intent(Intent.ACTION_VIEW, Uri.parse(url), ctx, MainActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP,
            ),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /** Clears every notification the app has shown. */
    fun cancelAll() {
        NotificationManagerCompat.from(ctx).cancelAll()
    }

    /** Removes the notification shown for this chain. */
    fun cancelChain(chainId: String) {
        // Only clears chain notifications tagged by chain id; those that fell back to "post" or
        // "chain" stay.
        NotificationManagerCompat.from(ctx).cancel(tag(chainId), ID_CHAIN)
    }

    companion object {
        const val ID_CHAIN = 1
        const val ID_OTHER = 2
        const val ID_SUMMARY = 3
        const val GROUP = "callatra"
        const val MAX_PER_RUN = 5
        /**
         * NotificationText builds tags with this too, so cancelChain can find them.
         */
        fun tag(chainId: String) = "chain_$chainId"
    }
}
