/*
 * Registers five typed-route destinations in this navigation graph, each showing a stub screen for
 * its route.
 */
package app.callatra.android.debugtools

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import app.callatra.android.core.nav.CaptureDiagnosticsRoute
import app.callatra.android.core.nav.DebugDraftRoute
import app.callatra.android.core.nav.DebugExportLabRoute
import app.callatra.android.core.nav.DebugLaunchRoute
import app.callatra.android.core.nav.ShareInspectorRoute
import app.callatra.android.core.nav.StubScreen

/** Debug-tools destinations, each rendered as a stub screen. */
fun NavGraphBuilder.debugToolsGraph(nav: NavController) {
    // Decodes the typed route from the back stack entry's arguments before handing it to the stub.
    composable<DebugLaunchRoute> { StubScreen(it.toRoute<DebugLaunchRoute>()) }
    composable<DebugDraftRoute> { StubScreen(it.toRoute<DebugDraftRoute>()) }
    // Passes the route object itself rather than decoding it from the entry, as the next two lines
    // also do.
    composable<DebugExportLabRoute> { StubScreen(DebugExportLabRoute) }
    composable<ShareInspectorRoute> { StubScreen(ShareInspectorRoute) }
    composable<CaptureDiagnosticsRoute> { StubScreen(CaptureDiagnosticsRoute) }
}
