package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The current user's identity and account state. */
@Serializable
data class Me(
    val profile: Profile,
    @SerialName("username_set") val usernameSet: Boolean,
    @SerialName("terms_version") val termsVersion: Int?,
    @SerialName("terms_accepted_at") val termsAcceptedAt: String?,
    @SerialName("age_confirmed") val ageConfirmed: Boolean,
    @SerialName("required_terms_version") val requiredTermsVersion: Int,
    @SerialName("needs_onboarding") val needsOnboarding: Boolean,
    @SerialName("is_banned") val isBanned: Boolean,
    @SerialName("is_admin") val isAdmin: Boolean,
    @SerialName("push_enabled") val pushEnabled: Boolean,
    @SerialName("unread_total") val unreadTotal: Int,
    @SerialName("pending_friend_requests") val pendingFriendRequests: Int,
)
