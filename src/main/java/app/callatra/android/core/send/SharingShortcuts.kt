package app.callatra.android.core.send

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.Person
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.callatra.android.R
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.ChainView
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Publishes each chain as a long-lived dynamic shortcut with a Person,
 * keeping Sharing Shortcuts and conversations populated.
 */
@Singleton
class SharingShortcuts @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val backend: Backend,
) : ConversationShortcuts {

    override fun onChainActivity(chain: ChainView) {
        if (!chain.viewer.isMember) return
        val name = label(chain, backend.userId)
        val id = shortcutId(chain.chain.id)
        try {
            val person = Person.Builder()
                .setName(name)
                .setKey(id)
                .build()
            val sc = ShortcutInfoCompat.Builder(ctx, id)
                .setShortLabel(name.take(25))
                .setLongLabel(name)
                .setIcon(IconCompat.createWithResource(ctx, R.mipmap.ic_launcher))
                .setIntent(
                    Intent(Intent.ACTION_VIEW, Uri.parse("callatra://c/${chain.chain.slug}"))
                        .setPackage(ctx.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                .setLongLived(true)
                // locus id = stable per-chain id, tying the shortcut to the conversation.
                .setLocusId(LocusIdCompat(id))
                .setPerson(person)
                .setCategories(setOf(SHARE_CATEGORY))
                .build()
            ShortcutManagerCompat.pushDynamicShortcut(ctx, sc)
        } catch (e: Exception) {
        }
    }

    override fun remove(chainIds: Collection<String>) {
        if (chainIds.isEmpty()) return
        try {
            ShortcutManagerCompat.removeLongLivedShortcuts(ctx, chainIds.map(::shortcutId))
        } catch (e: Exception) {
        }
    }

    override fun removeAll() {
        try {
            // drop the dynamic shortcuts, then clear the long-lived ones still known (dynamic or cached)
            ShortcutManagerCompat.removeAllDynamicShortcuts(ctx)
            val ids = ShortcutManagerCompat.getShortcuts(
                ctx,
                ShortcutManagerCompat.FLAG_MATCH_DYNAMIC or ShortcutManagerCompat.FLAG_MATCH_CACHED
            ).map { it.id }
            if (ids.isNotEmpty()) ShortcutManagerCompat.removeLongLivedShortcuts(ctx, ids)
        } catch (e: Exception) {
        }
    }

    companion object {
        /** Share-target category attached to every dynamic shortcut. */
        const val SHARE_CATEGORY = "app.callatra.android.category.CHAIN_SHARE_TARGET"

        fun shortcutId(chainId: String) = "chain:$chainId"
        /** UI name = chain title → the other members' names (DM → other's; group → first 3)
         *  → default name by visibility. The logic lives in [chainDisplayName].
         *  [myId] excludes self so DMs show the OTHER member's name. */
        fun label(cv: ChainView, myId: String? = null): String = chainDisplayName(cv, myId)
    }
}
