package app.callatra.android.feature.chain

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/** Surfaces transient feedback messages in the snackbar. */
internal fun SnackbarMessageCollector(snackbar: SnackbarHostState) = FlowCollector<String> {
    // Suspends until dismissed, so later messages are shown one at a time, in order.
    snackbar.showSnackbar(it)
}
