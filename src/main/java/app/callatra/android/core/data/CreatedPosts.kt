package app.callatra.android.core.data

import app.callatra.android.core.data.dto.Post
import kotlinx.serialization.Serializable

// ── Query / mutation payloads ──────────────────────────────────────────────────────────────────
@Serializable data class CreatedPosts(val posts: List<Post> = emptyList())
