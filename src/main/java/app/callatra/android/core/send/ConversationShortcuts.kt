package app.callatra.android.core.send

import app.callatra.android.core.data.dto.ChainView

/**
 * Receives chain-activity signals and removals for conversation shortcuts.
 */

interface ConversationShortcuts {
    /**
     * Called with a chain that just saw activity.
     */
    fun onChainActivity(chain: ChainView)
    fun remove(chainIds: Collection<String>)
    /**
     * Clears every shortcut, unlike remove, which targets specific chain ids.
     */
    fun removeAll()
}
