/*
 * Shows each emitted string as a snackbar; showSnackbar suspends until dismissed, so later
 * messages wait their turn.
 */
package app.callatra.android.feature.profile

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class EditProfileSnackbarCollector(private val snackbar: SnackbarHostState) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbar.showSnackbar(value)
    }
}
