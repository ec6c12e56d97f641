package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

/** The chain and post a draft replies to. */
@Serializable
public data class ReplyTarget(val chainId: String, val slug: String, val postId: String)
