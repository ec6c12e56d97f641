/*
 * Converts ISO-8601 timestamp strings into display text: parse accepts an offset form or falls
 * back to a plain instant, and ago and date both return an empty string when parsing fails.
 */
package app.callatra.android.core.ui

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * ISO timestamps -> localized, human relative labels in the system time zone.
 */
object TimeText {

    fun parse(iso: String?): Instant? = try {
        OffsetDateTime.parse(iso).toInstant()
    } catch (e: Exception) {
        // Reached for strings without an offset and for null; null makes both attempts fail, so
        // the result is null.
        try { iso?.let { Instant.parse(it) } } catch (e2: Exception) { null }
    }

    /** "now", "2h ago", "3d ago", or a short date ("Jan 2") for older. */
    fun ago(iso: String?, now: Instant = Instant.now()): String {
        val d = parse(iso) ?: return ""
        val dur = Duration.between(d, now)
        // A timestamp later than now gives a negative duration and also reads as now.
        if (dur.isNegative || dur.seconds < 60) return "now"
        return when {
            dur.toMinutes() < 60  -> "${dur.toMinutes()}m ago"
            // Units are truncated, so 90 minutes shows as 1h ago.
            dur.toHours() < 24    -> "${dur.toHours()}h ago"
            dur.toDays() < 7      -> "${dur.toDays()}d ago"
            else -> DateTimeFormatter.ofPattern("MMM d", Locale.getDefault())
                .withZone(ZoneId.systemDefault()).format(d)
        }
    }

    /** "Jan 2, 2026" */
    fun date(iso: String?): String {
        val d = parse(iso) ?: return ""
        return DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault())
            .withZone(ZoneId.systemDefault()).format(d)
    }
}
