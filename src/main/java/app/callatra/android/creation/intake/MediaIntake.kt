/*
 * Suspending contract that turns an intake request into an intake result.
 */
package app.callatra.android.creation.intake

interface MediaIntake {
    suspend fun intake(request: IntakeRequest): IntakeResult
}
