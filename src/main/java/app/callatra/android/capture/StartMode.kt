/*
 * Declares two start modes, ON_TAP and AUTO_COUNTDOWN.
 */
package app.callatra.android.capture

enum class StartMode { ON_TAP, AUTO_COUNTDOWN }
