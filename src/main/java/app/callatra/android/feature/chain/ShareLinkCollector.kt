/*
 * Hands each collected link string to the share sheet.
 */
package app.callatra.android.feature.chain

import android.content.Context

import app.callatra.android.core.send.ShareSheet

import kotlinx.coroutines.flow.FlowCollector

internal fun ShareLinkCollector(context: Context) = FlowCollector<String> {
    ShareSheet.shareLink(context, it)
}
