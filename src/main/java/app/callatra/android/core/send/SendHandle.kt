/*
 * Wraps one send id string, so two handles are equal exactly when their ids match.
 */
package app.callatra.android.core.send

data class SendHandle(val sendId: String)
