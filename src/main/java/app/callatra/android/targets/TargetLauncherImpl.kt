package app.callatra.android.targets

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.callatra.android.core.data.dto.QueueItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Turns a [LaunchPlan] into an actual `startActivity`. Walks the planner's
 * ordered attempts, returns the first that launches, and records a per-attempt [log].
 */
@Singleton
class TargetLauncherImpl @Inject constructor(
    private val planner: LaunchPlanner,
    private val facts: PackageFacts,
    private val prefs: LaunchPrefs,
    private val browser: BrowserOpener,
) : TargetLauncher {

    /**
     * Holds only the entries of the most recent run; each run replaces the whole list rather than
     * appending.
     */
    private val mutableLog = MutableStateFlow<List<LaunchLogEntry>>(emptyList())
    override val log: StateFlow<List<LaunchLogEntry>> = mutableLog.asStateFlow()

    override fun launch(activity: Context, item: QueueItem, decision: ConfirmDecision?): LaunchResult =
        run(activity, planner.plan(item), newTask = false, decision = decision)

    /**
     * NEW_TASK is added to every intent here, and with no decision any confirm attempt stops at
     * NeedsConfirm.
     */
    override fun launchFromTrampoline(activity: Context, item: QueueItem): LaunchResult =
        run(activity, planner.plan(item), newTask = true, decision = null)

    override fun openSource(activity: Context, url: String): LaunchResult =
        run(activity, planner.planUrl(url), newTask = false, decision = null)

    override fun openUrlForCapture(activity: Context, match: Target, preferPkg: String?): LaunchResult =
        run(activity, planner.planUrl(match.canonicalUrl, preferPkg), newTask = false, decision = null)

    override fun openInBrowser(activity: Context, url: String): LaunchResult =
        run(activity, planner.planBrowser(url), newTask = false, decision = null)

    override fun openStore(activity: Context, pkg: String): LaunchResult {
        // A package that fails validation never reaches the market or Play URLs.
        if (!LinkGuard.validPackage(pkg)) return LaunchResult.Failed(NOTHING_TO_OPEN)
        return run(activity, LaunchPlan(listOf(LaunchAttempt.Store(pkg))), false, null)
    }

    private fun run(
        ctx: Context,
        plan: LaunchPlan,
        newTask: Boolean,
        decision: ConfirmDecision?,
    ): LaunchResult {
        // The plan's note, if any, leads the log.
        val entries = mutableListOf<LaunchLogEntry>()
        plan.note?.let { entries += LaunchLogEntry("plan", it) }
        var result: LaunchResult? = null
        // Stays NOTHING_TO_OPEN for an empty plan. It is never reset, so a failed Browser attempt
        // keeps NO_BROWSER even when later attempts also fail.
        var why = NOTHING_TO_OPEN
        for (a in plan.attempts) {
            result = when (a) {
                // OPEN_NORMALLY yields null so the next attempt is tried.
                is LaunchAttempt.ExplicitConfirm -> confirm(ctx, a, newTask, decision)
                else -> start(ctx, a, newTask)
            }
            // A null result is logged as "not started", so the log shows every attempt that was
            // walked.
            entries += LaunchLogEntry(a.toString(), result?.toString() ?: "not started")
            if (result == null && a is LaunchAttempt.Browser) why = NO_BROWSER
            // NeedsConfirm is non-null, so it also ends the walk and is returned to the caller
            // instead of trying later attempts.
            if (result != null) break
        }
        val final = result ?: LaunchResult.Failed(why)
        // Published on failure too, so the log explains why the run fell through to Failed.
        mutableLog.value = entries
        return final
    }

    /**
     * The explicit-confirm gate.
     * No decision for this component → return [LaunchResult.NeedsConfirm] (the sheet); otherwise act on the choice.
     */
    private fun confirm(
        ctx: Context, a: LaunchAttempt.ExplicitConfirm, newTask: Boolean, decision: ConfirmDecision?,
    ): LaunchResult? {
        // Only the shown component's decision counts — a swapped pkg/cls must not ride the earlier tap.
        val stated = decision?.takeIf { it.pkg == a.pkg && it.cls == a.cls }?.choice
        if (stated == null) {
            // The app label goes on the prompt only when always-allow is offered.
            val label = facts.label(a.pkg).takeIf { a.canAlwaysAllow }
            // Ends the run and leaves later attempts untried until the caller retries with a
            // decision.
            return LaunchResult.NeedsConfirm(ConfirmPrompt(a.pkg, a.cls, label, a.canAlwaysAllow))
        }
        if (stated == ConfirmChoice.OPEN_NORMALLY) return null // the next attempt takes over
        val result = start(ctx, a.attempt, newTask)
        // Remember the choice only once the component actually opened.
        if (result != null && stated == ConfirmChoice.ALLOW_ALWAYS && a.canAlwaysAllow) {
            // A choice of always-allow is stored only if the attempt permits it, so an unoffered
            // option can't be persisted.
            prefs.allowAlways(a.pkg, a.cls)
        }
        return result
    }

    private fun start(ctx: Context, a: LaunchAttempt, newTask: Boolean): LaunchResult? = when (a) {
        is LaunchAttempt.Component -> if (go(ctx, explicit(a.pkg, a.cls, a.url), newTask)) {
            LaunchResult.Native("${a.pkg}/${a.cls}", a.via)
        } else null
        is LaunchAttempt.Blind -> if (go(ctx, explicit(a.pkg, a.cls, a.url), newTask)) {
            LaunchResult.Native("${a.pkg}/${a.cls}", "blind")
        } else null
        // Implicit view restricted to the given package.
        is LaunchAttempt.Scheme -> {
            val i = view(a.url).setPackage(a.pkg)
            if (go(ctx, i, newTask)) LaunchResult.Native(a.pkg, "scheme") else null
        }
        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER arrives on API 30; older SDKs skip this attempt.
        is LaunchAttempt.NonBrowser -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val i = view(a.url).addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
                // The package is null because the system, not the plan, picks the handling app.
                if (go(ctx, i, newTask)) LaunchResult.Native(null, "non_browser") else null
            } else null
        }
        is LaunchAttempt.Browser -> when (browser.open(ctx, a.url, newTask)) {
            BrowserOpener.Outcome.CUSTOM_TAB -> LaunchResult.Browser(true)
            BrowserOpener.Outcome.PLAIN -> LaunchResult.Browser(false)
            BrowserOpener.Outcome.NONE -> null
        }
        is LaunchAttempt.Store -> {
            // Falls back to the Play web page when nothing handles market://.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${a.pkg}"))
            // The Play fallback calls start directly, so its failure leaves the run's reason at
            // NOTHING_TO_OPEN, not NO_BROWSER.
            if (go(ctx, i, newTask)) LaunchResult.Native(null, "store")
            else start(ctx, LaunchAttempt.Browser("https://play.google.com/store/apps/details?id=${a.pkg}"), newTask)
        }
        // Resolved inside confirm() above; if it leaks here as a bare attempt, do nothing.
        is LaunchAttempt.ExplicitConfirm -> null
    }

    private fun explicit(pkg: String, cls: String, url: String?): Intent {
        // With a url, view it in the named component; otherwise start the component as a launcher entry.
        val i = if (url != null) view(url) else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // The named class makes the intent explicit, so it opens only that component.
        return i.setClassName(pkg, cls)
    }

    /**
     * BROWSABLE limits matches to activities that accept links from the web.
     */
    private fun view(url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

    /**
     * Attempt `startActivity`, adding `FLAG_ACTIVITY_NEW_TASK` when asked; false when nothing
     * handles the intent or the launch is not permitted.
     */
    private fun go(ctx: Context, intent: Intent, newTask: Boolean): Boolean {
        // This mutates the caller's intent; every attempt builds a fresh one, so flags don't leak
        // between attempts.
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A non-exported or protected component throws SecurityException; treating it as not
        // started lets the next attempt run.
        return try { ctx.startActivity(intent); true } catch (e: ActivityNotFoundException) { false } catch (e: SecurityException) { false }
    }
    companion object {
        const val NOTHING_TO_OPEN = "nothing_to_open"

        const val NO_BROWSER = "no_browser"
    }
}
