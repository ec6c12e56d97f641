package app.callatra.android.core.send

/** A row in the picker — the share-as-link row, a chat, or a friend. */
data class TargetOption(
    val key: String,
    val label: String,
    val spec: PostTargetSpec,
    val subtitle: String? = null,
    val avatarUrl: String? = null,
    val userId: String? = null,
    val section: Section = Section.LINK,
) {
    /** Which picker section the row belongs to. */
    enum class Section { LINK, CHAINS, FRIENDS }
}
