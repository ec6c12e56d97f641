/*
 * Animates the pager to the last chain item in a new coroutine.
 */
package app.callatra.android.feature.chain

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The item list is read when the coroutine runs, and an empty list gives index -1.
 */
internal fun CoroutineScope.scrollToLastPage(pager: PagerState, items: State<List<ChainItem>>) =
    launch { pager.animateScrollToPage(items.value.lastIndex) }
