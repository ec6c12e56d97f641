/*
 * Pops the navigation back stack once for each Unit emitted into this collector.
 */
package app.callatra.android.feature.profile

import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

internal class EditProfileDoneCollector(private val nav: NavController) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        nav.popBackStack()
    }
}
