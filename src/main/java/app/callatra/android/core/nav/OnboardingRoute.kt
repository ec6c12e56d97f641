package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/** Route of the first-run onboarding walkthrough. */
@Serializable data object OnboardingRoute
