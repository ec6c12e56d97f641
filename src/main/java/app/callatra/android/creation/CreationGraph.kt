package app.callatra.android.creation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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

fun NavGraphBuilder.creationGraph(nav: NavController) {
    composable<PickSourceRoute> { PickSourceStub() }
    composable<CameraRoute> { CameraStub() }
    composable<LibraryRoute> { DraftLibraryStub() }
    composable<EditorRoute> { EditorStub() }
    // The route's arguments are decoded from this back stack entry, so the stub receives the
    // values it was navigated with.
    composable<SendToRoute> { entry ->
        val route = entry.toRoute<SendToRoute>()
        // Completing the picker pops this destination, returning to whichever screen opened the
        // send step.
        SendToStub(route = route, onDone = { nav.popBackStack() })
    }
}

@Composable
private fun SendToStub(route: SendToRoute, onDone: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        StubScreen(route)
        // The picker's completion is the only exit wired here.
        TargetPicker(onComplete = { onDone() })
    }
}
