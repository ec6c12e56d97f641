package app.callatra.android.core.data.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Wire DTOs for the chain feed. [FeedItem] is a type alias for [Post]: an item in a feed is a post with content, so there is
 * no duplicate type.
 */

typealias FeedItem = Post

/** Returns the string value of the `kind` field of a JSON object, or `null` if it is missing or not a string. */
fun kindOf(element: JsonElement): String? =
    ((element as? JsonObject)?.get("kind") as? JsonPrimitive)?.takeIf { it.isString }?.content

/** [kindOf] as an extension, for the content-polymorphic serializers. */
@JvmName("kindOfElement")
fun JsonElement.kindOf(): String? = kindOf(this)
