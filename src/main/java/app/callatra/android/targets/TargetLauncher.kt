package app.callatra.android.targets

import android.content.Context

import app.callatra.android.core.data.dto.QueueItem

import kotlinx.coroutines.flow.StateFlow

/** Public surface that callers talk to. */
interface TargetLauncher {
    /** Launch a queue item, optionally with an already-made confirm decision. */
    fun launch(activity: Context, item: QueueItem, decision: ConfirmDecision? = null): LaunchResult

    /** Launch an incoming-link trampoline request. */
    fun launchFromTrampoline(activity: Context, item: QueueItem): LaunchResult

    /** Open a service webapp directly in the browser, skipping the app. */
    fun openInBrowser(activity: Context, url: String): LaunchResult

    /** Open a service's store page for manual install/update. */
    fun openStore(activity: Context, pkg: String): LaunchResult

    /** Open a service source URL. */
    fun openSource(activity: Context, url: String): LaunchResult

    /** Open a URL for an already-resolved capture target, optionally
     *  preferring a given package. */
    fun openUrlForCapture(
        activity: Context,
        match: Target,
        preferPkg: String? = null,
    ): LaunchResult

    /** The launch decision log. */
    val log: StateFlow<List<LaunchLogEntry>>
}
