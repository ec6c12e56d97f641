/*
 * Hosts the app's whole navigation graph in one composable. A NavHost bound to the given
 * controller opens at the given destination, which is HomeRoute unless the caller passes another,
 * and each feature's graph builder adds its destinations to it. Going forward, the new screen
 * slides in from a sixth of its width while fading in; going back, the leaving screen slides out
 * the same way.
 */
package app.callatra.android.core.nav

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import app.callatra.android.capture.captureGraph
import app.callatra.android.creation.creationGraph
import app.callatra.android.debugtools.debugToolsGraph
import app.callatra.android.feature.auth.authGraph
import app.callatra.android.feature.chain.chainGraph
import app.callatra.android.feature.friends.friendsGraph
import app.callatra.android.feature.home.homeGraph
import app.callatra.android.feature.profile.profileGraph
import app.callatra.android.feature.settings.settingsGraph
import app.callatra.android.queue.queueGraph

/**
 * The top-level [NavHost]. Each feature contributes a single extension
 * `NavGraphBuilder.xGraph(nav)` that is registered here, so NavHost blocks
 * are not scattered across the code base.
 *
 *   Feature       | Extension
 *   --------------|----------------------
 *   Home feed     | homeGraph(nav)
 *   Chain         | chainGraph(nav)
 *   Friends       | friendsGraph(nav)
 *   Profile       | profileGraph(nav)
 *   Settings      | settingsGraph(nav)
 *   Auth          | authGraph(nav)
 *   Creation      | creationGraph(nav)
 *   Capture       | captureGraph()
 *   Queue manager | queueGraph(nav)
 *   Debug         | debugToolsGraph(nav)
 */
@Composable
public fun AppNavHost(
    nav: NavHostController,
    modifier: Modifier = Modifier,
    startDestination: Any = HomeRoute,
) {
    // These transitions are the defaults for every destination registered in the block. The new
    // screen enters over 220 ms while the covered one fades out in 160 ms, so the old screen is
    // gone before the new one settles.
    NavHost(
        navController = nav,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = {
            slideInHorizontally(tween(220)) { it / 6 } +
                fadeIn(tween(220))
        },
        exitTransition = { fadeOut(tween(160)) },
        popEnterTransition = { fadeIn(tween(220)) },
        popExitTransition = {
            slideOutHorizontally(tween(200)) { it / 6 } +
                fadeOut(tween(200))
        },
    ) {
        // The start destination must be registered by one of these builders, or NavHost throws
        // when it builds the graph.
        homeGraph(nav)
        chainGraph(nav)
        friendsGraph(nav)
        profileGraph(nav)
        settingsGraph(nav)
        authGraph(nav)
        creationGraph(nav)
        // captureGraph is the only builder here that is not given the controller.
        captureGraph()
        queueGraph(nav)
        debugToolsGraph(nav)
    }
}
