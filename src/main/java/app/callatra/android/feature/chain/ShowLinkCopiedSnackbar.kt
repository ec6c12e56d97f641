package app.callatra.android.feature.chain

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Feedback after the link has been copied.
internal fun CoroutineScope.showLinkCopiedSnackbar(snackbar: SnackbarHostState) {
    // Launched so the caller isn't suspended while the snackbar is showing.
    launch { snackbar.showSnackbar("Link copied.") }
}
