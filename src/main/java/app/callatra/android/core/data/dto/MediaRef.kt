/*
 * Serializable value that locates a media object by its bucket and path.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MediaRef(val bucket: String, val path: String)
