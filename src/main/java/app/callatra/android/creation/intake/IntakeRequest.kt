package app.callatra.android.creation.intake

import app.callatra.android.core.data.dto.SourceInput
import app.callatra.android.core.draft.CaptureMeta
import app.callatra.android.core.draft.ReplyTarget
import app.callatra.android.core.draft.SourceKind

/**
 * Bundles everything one intake call needs; only input, sourceKind and source are required, and
 * every other field defaults to null.
 */
data class IntakeRequest(
    val input: IntakeInput,
    val sourceKind: SourceKind,
    val source: SourceInput,
    /** Optional reply context. `null` = an ordinary (non-reply) draft. */
    val replyTo: ReplyTarget? = null,
    /** Pre-select a chain for the new draft; `null` = no preset chain. */
    val presetChainId: String? = null,
    val draftId: String? = null,
    /** Capture provenance; `null` when the intake was not captured. */
    val captureMeta: CaptureMeta? = null,
)
