package app.callatra.android.feature.chain

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.Navigator
import app.callatra.android.core.nav.PickSourceRoute

/** Reply action for the page UI; runs [reply] with the screen's current state. */
internal fun replyAction(
    pager: PagerState,
    vm: ChainViewModel,
    navigator: Navigator,
    nav: NavController,
    viewState: State<ChainView>,
    itemsState: State<List<ChainItem>>,
): () -> Unit = { reply(pager, vm, navigator, nav, viewState, itemsState) }

/**
 * Replies to the post on the current page: signed in, the creation flow opens with the reply
 * target; signed out, the chain itself is parked with the composer open, so sign-in comes back
 * here and the reply starts again.
 */
internal fun reply(
    pager: PagerState,
    vm: ChainViewModel,
    navigator: Navigator,
    nav: NavController,
    viewState: State<ChainView>,
    itemsState: State<List<ChainItem>>,
) {
    val chain = viewState.value.chain
    val post = (itemsState.value.getOrNull(pager.currentPage) as? ChainItem.Real)?.post
    val route: Any = if (navigator.signedIn) {
        PickSourceRoute(replyToChainId = chain.id, replyToSlug = chain.slug, replyToPostId = post?.id)
    } else {
        ChainRoute(vm.slug, post?.id, openComposer = true)
    }
    navigator.requireAuthThen(nav, route)
}
