/*
 * Serializable bundle of friend profiles plus incoming and outgoing FriendRequest lists, each read
 * from the JSON key matching its property name.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Friends(
    val friends: List<Profile>,
    val incoming: List<FriendRequest>,
    val outgoing: List<FriendRequest>,
)
