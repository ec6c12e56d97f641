/*
 * Registers three capture destinations on the navigation graph. Each one decodes its typed route
 * from the back stack entry with toRoute and passes it to StubScreen, so no capture UI is built
 * here.
 */
package app.callatra.android.capture

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import app.callatra.android.core.nav.CaptureAttributionRoute
import app.callatra.android.core.nav.CaptureFromLinkRoute
import app.callatra.android.core.nav.ScreenRecordSetupRoute
import app.callatra.android.core.nav.StubScreen

/** Capture destinations; each one currently renders a StubScreen for its route. */
fun NavGraphBuilder.captureGraph() {
    composable<CaptureFromLinkRoute> { StubScreen(it.toRoute<CaptureFromLinkRoute>()) }
    composable<ScreenRecordSetupRoute> { StubScreen(it.toRoute<ScreenRecordSetupRoute>()) }
    composable<CaptureAttributionRoute> { StubScreen(it.toRoute<CaptureAttributionRoute>()) }
}
