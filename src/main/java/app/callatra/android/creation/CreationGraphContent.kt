/*
 * Supplies the composable bodies for the creation-flow destinations. Each one decodes its typed
 * route from the back stack entry's arguments with toRoute and renders a StubScreen for it.
 */
package app.callatra.android.creation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import app.callatra.android.core.nav.CameraRoute
import app.callatra.android.core.nav.EditorRoute
import app.callatra.android.core.nav.LibraryRoute
import app.callatra.android.core.nav.PickSourceRoute
import app.callatra.android.core.nav.StubScreen

internal object CreationGraphContent {
  /**
   * This lambda type matches the content parameter of the navigation composable builder. The route
   * type read here must be the one the destination was registered with.
   */
  val pickSourceContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StubScreen(it.toRoute<PickSourceRoute>())
  }

  val cameraContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StubScreen(it.toRoute<CameraRoute>())
  }

  val libraryContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StubScreen(it.toRoute<LibraryRoute>())
  }

  /**
   * The editor destination follows the same pattern as the others.
   */
  val editorContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StubScreen(it.toRoute<EditorRoute>())
  }
}
