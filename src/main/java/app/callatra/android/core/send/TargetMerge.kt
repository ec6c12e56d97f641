/*
 * Builds the ordered list of share-target rows from chains and friends. Normally it emits the
 * share-as-link row, then the chains the viewer can post to, then friends, dropping any friend
 * already shown in a direct chain's member preview. When friendsOnly is true, the link row, the
 * chain rows and that dedup are all skipped, so every friend is listed. The caller's avatar
 * function turns avatar paths into URLs.
 */
package app.callatra.android.core.send

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.ui.TimeText

/** Combines chats and friends into the share-target list, removing DM twins and
 *  ordering rows so the picker stays predictable. */
object TargetMerge {
    /**
     * friends を同一リストに統合する。既に DM が存在するフレンドは重複回避で除外
     * (friendsOnly の場合は除外せず、チェーン行も出さない)。
     */
    fun merge(
        chains: List<ChainView>,
        friends: List<Profile>,
        myId: String?,
        friendsOnly: Boolean,
        avatar: (String?) -> String?,
    ): List<TargetOption> {
        val out = mutableListOf<TargetOption>()
        if (!friendsOnly) {
            out += TargetPickerViewModel.SHARE_AS_LINK
            // Chains with no posts fall back to createdAt, so the most recently active chains come
            // first.
            chains
                .filter { it.viewer.canPost }
                .sortedByDescending { it.chain.lastPostAt ?: it.chain.createdAt }
                .forEach { cv ->
                    val name = chainDisplayName(cv, myId)
                    val direct = cv.chain.isDirect
                    // For a DM, the avatar is the first previewed member whose id is not myId;
                    // group chains pass null to avatar.
                    val other = if (direct) cv.membersPreview.firstOrNull { it.id != myId } else null
                    out += TargetOption(
                        key = "chain:${cv.chain.id}",
                        label = name,
                        spec = PostTargetSpec(chainId = cv.chain.id),
                        subtitle = if (direct) "Direct" else "${cv.chain.memberCount} in chain" +
                            (cv.chain.lastPostAt?.let { " · ${TimeText.ago(it)}" } ?: ""),
                        avatarUrl = avatar(other?.avatarPath),
                        section = TargetOption.Section.CHAINS,
                    )
                }
        }
        // DM 既存フレンド: チェーン経由で到達する friend は同一行に dedup。
        // friendsOnly=true の場合は重複排除を行わず Friends セクションとして一望できるようにする。
        val existing = chains.filter { it.chain.isDirect }
            .flatMap { cv -> cv.membersPreview.map { it.id } }.toSet()
        // Only members of direct chains count as duplicates, so a friend seen only in a group
        // chain keeps its own row, sorted by username.
        friends
            .filter { friendsOnly || it.id !in existing }
            .sortedBy { it.username }
            .forEach { f ->
                out += TargetOption(
                    key = "friend:${f.id}",
                    label = f.displayName.ifBlank { f.username },
                    spec = PostTargetSpec(friendId = f.id),
                    subtitle = "@${f.username}",
                    avatarUrl = avatar(f.avatarPath),
                    userId = f.id,
                    section = TargetOption.Section.FRIENDS,
                )
            }
        return out
    }
}
