package app.callatra.android.feature.chain

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal fun pageSettledCollector(
    vm: ChainViewModel,
    pausedState: MutableState<Boolean>,
    positionedState: MutableState<Boolean>,
    initialState: State<Int?>,
    showHintState: MutableState<Boolean>,
) = FlowCollector<Int> { page ->
    vm.onPageSettled(page)
    // A newly settled page always starts unpaused, even if the previous page was paused.
    pausedState.value = false
    // Once positioned, settling on any page other than the initial one means the
    // user has found paging, so the swipe hint is dismissed for good.
    if (positionedState.value) {
        val initialPage = initialState.value
        // A null initial page counts as having moved away, so the hint is still dismissed.
        if (initialPage == null || page != initialPage) {
            showHintState.value = false
            vm.prefs.swipeHintSeen = true
        }
    }
}
