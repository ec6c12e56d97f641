/*
 * Checks that Limits.withOverrides takes a server value only when it is in range. 200 replaces
 * captionMax, while 0 for title_max, 3,000,000,000 for note_max and an unknown key all leave the
 * defaults untouched.
 */
package app.callatra.android.core.config

import org.junit.Assert.assertEquals
import org.junit.Test

class LimitsTest {
    @Test
    fun serverOverridesApplyOnlyInRange() {
        val limits = Limits.DEFAULT.withOverrides(
            mapOf("caption_max" to 200L, "title_max" to 0L, "note_max" to 3_000_000_000L, "unknown" to 5L),
        )
        assertEquals(200, limits.captionMax)
        assertEquals(80, limits.titleMax)
        assertEquals(280, limits.noteMax)
        assertEquals(Limits.DEFAULT.copy(captionMax = 200), limits)
    }
}
