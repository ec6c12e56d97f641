/*
 * Navigates to a ChainRoute built from each emitted string, pushing one new destination per
 * emission onto the back stack.
 */
package app.callatra.android.feature.profile

import androidx.navigation.NavController
import app.callatra.android.core.nav.ChainRoute
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileNavigateCollector(private val nav: NavController) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        nav.navigate(ChainRoute(value))
    }
}
