package app.callatra.android.core.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Placeholder screen for a route.
 *
 * Each stub prints the route's simple name, centered, and is tagged
 * `stub-<name>`.
 */
@Composable
fun StubScreen(route: Any) {
    // Anonymous classes have no simple name; SettingsRoute yields tag "stub-SettingsRoute".
    val name = route::class.simpleName ?: "Route"
    // Safe-drawing padding keeps the centered label clear of system bars and cutouts.
    Box(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().testTag("stub-$name"),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = name, style = MaterialTheme.typography.titleLarge)
    }
}
