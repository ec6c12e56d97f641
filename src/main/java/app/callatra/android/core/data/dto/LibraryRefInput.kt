package app.callatra.android.core.data.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Picks a library clip by id.
 *
 * `kind` has a default for callers but is still required on the wire and
 * always encoded. `libraryItemId` is sent as the snake_case key
 * `library_item_id`.
 */
@Serializable
data class LibraryRefInput(
    @Required override val kind: String = "library_ref",
    @SerialName("library_item_id") val libraryItemId: String,
) : MediaInput
