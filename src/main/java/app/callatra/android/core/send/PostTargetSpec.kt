/*
 * Optional chain, friend and parent ids and a share-as-link flag, all null or false by default.
 */
package app.callatra.android.core.send

data class PostTargetSpec(
    val chainId: String? = null,
    val friendId: String? = null,
    val parentId: String? = null,
    val shareAsLink: Boolean = false,
)
