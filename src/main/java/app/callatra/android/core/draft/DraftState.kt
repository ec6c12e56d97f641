/*
 * Enumerates five draft states, with ordinals following their declaration order.
 */
package app.callatra.android.core.draft

enum class DraftState { CREATED, RECORDING, INPUT_READY, EXPORTING, EXPORTED }
