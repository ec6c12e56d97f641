package app.callatra.android.feature.chain

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.nav.Navigator

/** Reply action for the page UI; runs [reply] with the screen's current state. */
internal fun replyAction(
    pager: PagerState,
    vm: ChainViewModel,
    navigator: Navigator,
    nav: NavController,
    viewState: State<ChainView>,
    itemsState: State<List<ChainItem>>,
): () -> Unit = { reply(pager, vm, navigator, nav, viewState, itemsState) }
