/*
 * Turns a ChainView into the name shown for it, using only the chain's title, its members preview
 * and its visibility.
 */
package app.callatra.android.core.send

import app.callatra.android.core.data.dto.ChainView

/**
 * チェーンの表示名: タイトル → 他メンバー名 (DM→相手 / 複数人 group→先頭3人) →
 * 公開範囲に応じた既定名。[myId] = 自分の id (DM で相手だけにする)。
 */
fun chainDisplayName(cv: ChainView, myId: String? = null): String {
    if (cv.chain.title.isNotBlank()) return cv.chain.title
    // When myId is null nobody is filtered out, so the caller's own entry can become the name.
    val others = cv.membersPreview.filter { it.id != myId }
    if (cv.chain.isDirect && others.isNotEmpty()) {
        return others.first().displayName.ifBlank { "@${others.first().username}" }
    }
    if (others.isNotEmpty()) {
        // Shows at most three names, e.g. "Ann, Bo, Cy". A blank display name falls back to the
        // bare username, here without the @.
        return others.take(3).joinToString(", ") { it.displayName.ifBlank { it.username } }
    }
    return if (cv.chain.visibility == "link") "Your link chain" else "Untitled chain"
}
