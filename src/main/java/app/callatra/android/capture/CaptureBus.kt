package app.callatra.android.capture

import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide state of the screen capture. [ScreenCaptureService] is the only writer; screens and
 * diagnostics observe [state] and read [steps] and [reposts].
 */
object CaptureBus {
  /** Written by the service only; everyone else reads [state]. */
  val mutable = MutableStateFlow<CaptureState>(CaptureState.Idle)

  /** The current capture state. */
  val state: StateFlow<CaptureState> = mutable.asStateFlow()

  /**
   * Diagnostic steps of the current session, in order. Synchronized: the arm worker and the
   * finalize thread add to it as well as main.
   */
  val steps: MutableList<String> = Collections.synchronizedList(mutableListOf())

  /** Elapsed-realtime stamps of each reposted ongoing notification. */
  val reposts: MutableList<Long> = Collections.synchronizedList(mutableListOf())

  /** Starts a new session: clears the logs of the previous one and publishes [CaptureState.Arming]. */
  fun reset() {
    steps.clear()
    reposts.clear()
    mutable.value = CaptureState.Arming
  }
}
