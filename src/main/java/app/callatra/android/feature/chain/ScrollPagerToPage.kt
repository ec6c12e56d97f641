/*
 * Starts an animated pager scroll to a given page in a new coroutine.
 */
package app.callatra.android.feature.chain

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns the launched Job.
 */
internal fun CoroutineScope.scrollPagerToPage(pager: PagerState, page: Int) =
    launch { pager.animateScrollToPage(page) }
