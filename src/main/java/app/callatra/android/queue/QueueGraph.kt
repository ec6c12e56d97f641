/*
 * Adds the queue builder and queue player destinations to a navigation graph, so each is reached
 * through its typed route.
 */
package app.callatra.android.queue

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import app.callatra.android.core.nav.QueueBuilderRoute
import app.callatra.android.core.nav.QueuePlayerRoute
import app.callatra.android.core.nav.StubScreen

/** Queue builder + player routes, each shown as a stub screen. */
fun NavGraphBuilder.queueGraph(nav: NavController) {
    // The composable rebuilds its typed route object from the back stack entry with toRoute and
    // passes it to StubScreen.
    composable<QueueBuilderRoute> { StubScreen(it.toRoute<QueueBuilderRoute>()) }
    composable<QueuePlayerRoute> { StubScreen(it.toRoute<QueuePlayerRoute>()) }
}
