/*
 * Passes each emitted Me to AppViewModel.onMeChanged; values are dropped when the view model is
 * null.
 */
package app.callatra.android.feature.profile

import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.nav.AppViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class EditProfileMeCollector(private val app: AppViewModel?) : FlowCollector<Me> {
    override suspend fun emit(value: Me) {
        app?.onMeChanged(value)
    }
}
