package app.callatra.android.targets

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import javax.inject.Inject

/**
 * Preferred [BrowserOpener]: hand off to a Custom Tabs provider. Falls back to a plain ACTION_VIEW
 * when no provider is installed or it could not be started.
 */
class CustomTabsOpener @Inject constructor() : BrowserOpener {

    override fun open(ctx: Context, url: String, newTask: Boolean): BrowserOpener.Outcome {
        val uri = Uri.parse(url)
        // Defense in depth: only ever launch an http(s) target, regardless of what the caller passed.
        if (uri.scheme != "https" && uri.scheme != "http") return BrowserOpener.Outcome.NONE

        // With no package list given, this returns null when no Custom Tabs provider is found, so
        // the code goes straight to the plain view.
        val provider = CustomTabsClient.getPackageName(ctx, null)
        if (provider != null) {
            val tab = CustomTabsIntent.Builder()
                .setShareState(CustomTabsIntent.SHARE_STATE_ON)
                .build()
            // Pins the intent to the chosen provider so no other app handles the tab.
            tab.intent.setPackage(provider)
            tab.intent.data = uri
            // A failed Custom Tab launch is not final; control falls through to the plain
            // ACTION_VIEW below.
            if (ctx.startViewIntent(tab.intent, newTask)) {
                return BrowserOpener.Outcome.CUSTOM_TAB
            }
        }

        val view = Intent(Intent.ACTION_VIEW, uri)
            .addCategory(Intent.CATEGORY_BROWSABLE)
        return if (ctx.startViewIntent(view, newTask)) {
            BrowserOpener.Outcome.PLAIN
        } else {
            BrowserOpener.Outcome.NONE
        }
    }

    /** Starts [intent], adding FLAG_ACTIVITY_NEW_TASK when [newTask]; false if it could not be started. */
    private fun Context.startViewIntent(intent: Intent, newTask: Boolean): Boolean {
        // A non-Activity context needs this flag to start an activity; it is added to the caller's
        // intent itself.
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }
}
