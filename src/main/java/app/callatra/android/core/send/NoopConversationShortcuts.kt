/*
 * Implements ConversationShortcuts with empty bodies, so chain-activity signals and shortcut
 * removals are accepted and dropped.
 */
package app.callatra.android.core.send

import app.callatra.android.core.data.dto.ChainView
import javax.inject.Inject

class NoopConversationShortcuts @Inject constructor() : ConversationShortcuts {
    override fun onChainActivity(chain: ChainView) {}
    override fun remove(chainIds: Collection<String>) {}
    override fun removeAll() {}
}
