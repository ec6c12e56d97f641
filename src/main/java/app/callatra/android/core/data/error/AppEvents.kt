package app.callatra.android.core.data.error

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-wide signals the UI must hear about regardless of which screen is visible.
 */
@Singleton
class AppEvents @Inject constructor() {
    sealed interface Event {
        data object TermsRequired : Event
        data object Banned : Event
        data object AccountDeleted : Event
        data object SessionExpired : Event
    }

    /**
     * No replay, so events emitted with no collector are lost. Up to 8 can queue for a slow
     * collector, and tryEmit drops the rest without suspending.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    val events: SharedFlow<Event> = _events

    fun emit(e: Event) {
        _events.tryEmit(e)
    }
}
