/*
 * Covers how links leave the app. LaunchPlanner turns a URL into ordered launch attempts, and the
 * app's TargetLauncher carries them out against Robolectric's package manager. Each test installs
 * the apps it needs through install(), so the result shifts from failure to browser to native app.
 * Dialogs and the source chip are composed into a bare ComponentActivity through an empty compose
 * rule. checkActivities(true) makes an unresolvable startActivity throw, so the launcher sees
 * failures as a device would report them.
 */
package app.callatra.android.targets

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.StandInRule
import app.callatra.android.core.data.dto.QueueItem
import app.callatra.android.core.data.dto.Source
import app.callatra.android.core.ui.player.SourceChip
import app.callatra.android.feature.chain.ChainEntryPoint
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Links out: how a post's link opens (app, Custom Tab, browser), explicit components, the source chip. */
@RunWith(RobolectricTestRunner::class)
class LinksOutTest {
    @get:Rule(order = 0) val backend = StandInRule()
    /**
     * An empty rule, since the composables are set into the bare activity below.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pm = shadowOf(app.packageManager)
    /**
     * The launcher comes from the app's Hilt graph through ChainEntryPoint.
     */
    private val launcher = EntryPointAccessors.fromApplication(app, ChainEntryPoint::class.java).targetLauncher()
    private val registry = TargetsModule.targetRegistry(app)
    /**
     * A created and resumed activity both starts the launches and hosts the composables.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val post = "https://example.org/posts/abc"
    private val postActivity = "org.example.app.PostActivity"

    /**
     * Without this, a started intent with no matching activity would silently succeed.
     */
    @Before
    fun resolveStartedIntents() = shadowOf(app).checkActivities(true)

    /** Installs [pkg] labelled [label] with an exported activity [cls] taking [filter]. */
    private fun install(pkg: String, label: String, cls: String, filter: IntentFilter) {
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; enabled = true }
        })
        // Exported, so the activity can be started from outside its package.
        pm.addActivityIfNotPresent(ComponentName(pkg, cls)).exported = true
        pm.addIntentFilterForActivity(ComponentName(pkg, cls), filter)
    }

    /**
     * A VIEW filter with DEFAULT and BROWSABLE categories for the given schemes. A host, when
     * given, limits it to that host on any port.
     */
    private fun viewFilter(vararg schemes: String, host: String? = null) = IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        schemes.forEach(::addDataScheme)
        host?.let { addDataAuthority(it, null) }
    }

    /**
     * An app for the registry's package that handles https links on that host.
     */
    private fun installExampleApp() = install("org.example.app", "Example", postActivity, viewFilter("https", host = "example.org"))

    @Test
    fun linksOpenAsThePlannerDecides() {
        val planner = LaunchPlanner(registry, AndroidPackageFacts(app), LaunchPrefs(app))
        val web = "https://news.example.net/a?utm_source=x&k=1"
        // No app for either link: a non-browser handler first, then the browser, on the canonical URL.
        assertEquals(listOf(LaunchAttempt.NonBrowser(post), LaunchAttempt.Browser(post)), planner.planUrl("$post?utm_source=x").attempts)
        // The canonical form drops utm_source and keeps k=1.
        val plainWeb = "https://news.example.net/a?k=1"
        assertEquals(listOf(LaunchAttempt.NonBrowser(plainWeb), LaunchAttempt.Browser(plainWeb)), planner.planUrl(web).attempts)
        // Nothing installed: every attempt fails, and the reason is the missing browser.
        assertEquals(LaunchResult.Failed(TargetLauncherImpl.NO_BROWSER), launcher.openSource(activity, web))

        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // No host is set, so this browser takes any http or https link.
        install(browser.packageName, "Browser", browser.className, viewFilter("http", "https"))
        // No Custom Tabs service exists yet, so the canonical URL opens as a plain browser view.
        assertEquals(LaunchResult.Browser(customTab = false), launcher.openInBrowser(activity, web))
        assertEquals(plainWeb, shadowOf(activity).nextStartedActivity.dataString)
        // A Custom Tabs service makes the browser a provider: the link opens in a tab pinned to it.
        pm.addServiceIfNotPresent(ComponentName(browser.packageName, "org.example.browser.Tabs"))
        pm.addIntentFilterForService(ComponentName(browser.packageName, "org.example.browser.Tabs"),
            IntentFilter("android.support.customtabs.action.CustomTabsService"))
        // Only the service's intent filter makes the browser a Custom Tabs provider.
        assertEquals(LaunchResult.Browser(customTab = true), launcher.openInBrowser(activity, post))
        assertEquals(browser.packageName, shadowOf(activity).nextStartedActivity.`package`)

        // With the registry's package installed, the post opens in its activity.
        installExampleApp()
        // The native result names package/class and records that it came through the registry's
        // package.
        assertEquals(LaunchResult.Native("org.example.app/$postActivity", LaunchPlanner.VIA_PACKAGE), launcher.openSource(activity, post))
        assertEquals(ComponentName("org.example.app", postActivity), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun explicitComponentNeedsConfirmAndAlwaysAllowIsRemembered() {
        installExampleApp()
        // The item names an explicit component in the installed app.
        val item = QueueItem("q1", 0, "url", post, "example", "post", "abc", null, "org.example.app", postActivity,
            null, null, null, null, registry.version)
        // The cast fails the test unless the first launch asks for confirmation.
        val asked = launcher.launch(activity, item) as LaunchResult.NeedsConfirm
        assertEquals(ConfirmPrompt("org.example.app", postActivity, "Example", canAlwaysAllow = true), asked.prompt)

        var decision: ConfirmDecision? = null
        // The dialog's callback stores the user's choice for the launch below.
        activity.setContent { ExplicitComponentDialog(asked.prompt, onDecision = { decision = it }, onDismiss = {}) }
        compose.onNodeWithText("Open a screen in Example?").assertExists()
        compose.onNodeWithTag("explicit-always").performClick()
        // Waits until the click has reached onDecision.
        compose.waitForIdle()
        val opened = LaunchResult.Native("org.example.app/$postActivity", LaunchPlanner.VIA_EXPLICIT)
        // Launching again with the always-allow decision opens the component through the explicit
        // path.
        assertEquals(opened, launcher.launch(activity, item, decision))
        // Remembered: the next launch of the same component asks no more.
        assertEquals(opened, launcher.launch(activity, item))
    }

    @Test
    fun attributionChipShowsTheAppLabelAndOpensTheLink() {
        val presenter = AttributionPresenter(registry, AndroidPackageFacts(app))
        val source = Source(kind = "link", url = "$post?utm_source=x", label = "someone's clip")
        // With the app not installed, the chip shows the registry's label and host and offers the
        // browser on the canonical URL.
        assertEquals(SourceChipUi("Example", "example.org", null, "Open in browser", post), presenter.present(source))
        installExampleApp()
        val chip = presenter.present(source)
        // Once the app is installed, the action names it.
        assertEquals("Open in Example", chip.actionLabel)
        // The chip's open action is wired to the launcher, so clicking the label starts the app's
        // activity.
        activity.setContent { SourceChip(chip, onOpen = { launcher.openSource(activity, chip.url!!) }) }
        compose.onNodeWithText("Example").performClick()
        assertEquals(ComponentName("org.example.app", postActivity), shadowOf(activity).nextStartedActivity.component)
    }
}
