package app.callatra.android.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.theme.McColors

/** The open-source libraries the app is built with, and their licences. */
private val LIBRARIES = listOf(
    "AndroidX and Jetpack Compose" to "Apache License 2.0",
    "Kotlin and kotlinx (coroutines, serialization)" to "Apache License 2.0",
    "Dagger and Hilt" to "Apache License 2.0",
    "Media3" to "Apache License 2.0",
    "Firebase Cloud Messaging" to "Apache License 2.0",
    "supabase-kt" to "MIT License",
    "Ktor" to "Apache License 2.0",
    "OkHttp" to "Apache License 2.0",
    "Coil" to "Apache License 2.0",
)

/** A plain list of the libraries and their licences. */
@Composable
fun LicensesScreen(nav: NavController) {
    Column(Modifier.fillMaxSize()) {
        McTopBar("Open-source licences", onBack = { nav.popBackStack() })
        LazyColumn(Modifier.fillMaxSize().testTag("licenses-list")) {
            items(LIBRARIES) { (name, licence) ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp)) {
                    Text(name, style = MaterialTheme.typography.titleMedium)
                    Text(licence, style = MaterialTheme.typography.bodyMedium, color = McColors.muted)
                }
            }
        }
    }
}
