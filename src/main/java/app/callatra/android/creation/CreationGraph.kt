/*
 * Registers the creation flow's five destinations on a navigation graph, each decoding its typed
 * route from the back stack entry and showing a placeholder screen. The send-to destination also
 * places a target picker below the placeholder. When the user confirms, it takes a sender from the
 * application's Hilt entry point and sends the route's draft id with the picked specs. It then
 * pops back through the NavController given to creationGraph.
 */
package app.callatra.android.creation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import app.callatra.android.core.nav.CameraRoute
import app.callatra.android.core.nav.EditorRoute
import app.callatra.android.core.nav.LibraryRoute
import app.callatra.android.core.nav.PickSourceRoute
import app.callatra.android.core.nav.SendToRoute
import app.callatra.android.core.nav.StubScreen
import app.callatra.android.core.send.TargetPicker
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * nav is used only by the send-to destination's completion callback.
 */
fun NavGraphBuilder.creationGraph(nav: NavController) {
    composable<PickSourceRoute> { PickSourceStub(it) }
    composable<CameraRoute> { CameraStub(it) }
    composable<LibraryRoute> { DraftLibraryStub(it) }
    composable<EditorRoute> { EditorStub(it) }
    // Unlike the other destinations, this one decodes its route before calling the stub and hands
    // it a pop callback, since only this screen leaves on its own.
    composable<SendToRoute> { entry ->
        val route = entry.toRoute<SendToRoute>()
        SendToStub(route = route, onDone = { nav.popBackStack() })
    }
}

/** Each creation stub decodes its own route type from the entry (StubScreen takes Any). */
@Composable
private fun PickSourceStub(entry: NavBackStackEntry) = StubScreen(entry.toRoute<PickSourceRoute>())

@Composable
private fun CameraStub(entry: NavBackStackEntry) = StubScreen(entry.toRoute<CameraRoute>())

@Composable
private fun DraftLibraryStub(entry: NavBackStackEntry) = StubScreen(entry.toRoute<LibraryRoute>())

@Composable
private fun EditorStub(entry: NavBackStackEntry) = StubScreen(entry.toRoute<EditorRoute>())

@Composable
private fun SendToStub(route: SendToRoute, onDone: () -> Unit) {
    val context = LocalContext.current
    // This scope is tied to the composition, so if SendToStub leaves it mid-send the coroutine is
    // cancelled and onDone never runs.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        // StubScreen fills what it gets, so it shares the height with the picker.
        Box(Modifier.weight(1f)) { StubScreen(route) }
        // The picker's completion is the only exit wired here: the draft goes to the picked
        // targets through the outbox, then the route pops.
        TargetPicker(
            onConfirm = { specs ->
                scope.launch {
                    // The sender is looked up on each confirm from the application component
                    // rather than being injected into the composable.
                    EntryPointAccessors.fromApplication(context, SendToEntryPoint::class.java)
                        .postSender().send(route.draftId, specs)
                    // Popping happens only after send returns normally; if it throws, the screen
                    // stays on the back stack.
                    onDone()
                }
            },
            modifier = Modifier.weight(2f),
        )
    }
}
