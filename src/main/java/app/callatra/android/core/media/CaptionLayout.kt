package app.callatra.android.core.media

import app.callatra.android.core.config.Limits
import java.util.Locale

/**
 * Caption text contract for the whole feature: [normalize] trims and strips control/format noise,
 * [display] is display-only case, and [fit] turns a caption into geometry for a given frame size.
 * [fit] takes the font metrics as a [CaptionMeasurer] so different font backends plug in behind one
 * algorithm.
 */
object CaptionLayout {
  // ── Pinned visual constants (everything scales by the shorter frame side) ─────────────────────
  const val SIZE_FRACTION = 0.1        // start font = shorter side * 0.1
  const val MIN_SCALE = 0.5            // shrink may go as low as start * 0.5
  const val SHRINK = 0.92              // ×0.92 per reflow step
  const val OUTLINE_FRACTION = 0.07    // outline thickness = font * 0.07
  const val OUTLINE_MIN_PX = 2.0
  const val TOP_FRACTION = 0.03        // 3% safe margin from the top
  const val BOTTOM_FRACTION = 0.97     // bottom mode ends the block at 97% of the height
  const val BOX_FRACTION = 0.92        // symmetric 4% side margins
  const val MAX_LINES = 3
  const val LINE_HEIGHT = 1.15         // line advance = font * 1.15

  /** Caption vertical placement; the frame draws one or the other. */
  enum class Position { TOP, BOTTOM }

  /** One laid-out line: its text, measured pixel width at the block font, and top edge (px). */
  data class Line(val text: String, val width: Double, val top: Double)

  /**
   * The placed block: pixel geometry for a given frame. Each [lines] entry sits inside the box
   * starting at [boxLeft] with width [boxWidth]; [bottom] is the lower edge of the block.
   */
  data class Block(
    val fontSize: Double,   // px
    val lineHeight: Double, // px
    val outline: Double,    // stroke thickness, px
    val strokeWidth: Double,
    val boxLeft: Double,
    val boxWidth: Double,
    val top: Double,
    val bottom: Double,
    val ellipsized: Boolean,
    val lines: List<Line>,
  )

  /**
   * Canonical write pipeline: control points stripped (C0/C1 controls, zero-width, bidi controls,
   * surrogate halves), newline runs collapsed (max 2 consecutive), edge whitespace trimmed, and the
   * whole value capped at [max] Unicode code points. Null/blank results are null — no caption.
   */
  fun normalize(text: String?, max: Int = Limits.DEFAULT.captionMax): String? {
    val t = text ?: return null
    // CRLF -> LF, so the \n-run collapse below sees one newline character, not two.
    val unix = t.replace("\r\n", "\n")
    // Walk the code points once: drop stripped controls (a dropped char doesn't reset the run) and
    // collapse newline runs to 2.
    val kept = ArrayList<Int>(unix.length)
    var newlineRun = 0
    for (cp in codePoints(unix)) {
      if (isStripped(cp)) continue
      // A stripped control hits `continue` before this line, so it never resets the run. Only the
      // third and later newlines in a row are dropped.
      newlineRun = if (cp == 0x0A) newlineRun + 1 else 0
      if (newlineRun <= 2) kept.add(cp)
    }
    // Leading whitespace would otherwise eat into the cap, so trim before the cap and once more after.
    var out = trim(kept)
    /**
     * Trimming again after the cut removes whitespace the cap exposed at the new end. max must be
     * ≥ 0 for subList, and max = 0 yields null.
     */
    if (out.size > max) out = trim(out.subList(0, max))
    return if (out.isNotEmpty()) string(out) else null
  }

  /**
   * Display-only case. Geometry measures this display string, never the raw caption.
   */
  fun display(text: String): String = text.uppercase(Locale.ROOT) // Display-only case conversion, never stored

  /**
   * The unshrunk block font size for a frame: the shorter frame side * [SIZE_FRACTION], rounded to
   * whole pixels, at least 1.
   */
  fun baseFontSize(width: Int, height: Int): Double {
    val shortSide = minOf(width, height) // Fonts pin to the shorter frame side
    // Example: 1080×1920 gives 108. A 4×4 frame gives round(0.4) = 0, which is raised to 1.
    return maxOf(1L, Math.round(shortSide * SIZE_FRACTION)).toDouble()
  }

  /** Outline stroke thickness for a font size: font * [OUTLINE_FRACTION], floor [OUTLINE_MIN_PX]. */
  fun outline(fontSize: Double): Double = maxOf(OUTLINE_MIN_PX, fontSize * OUTLINE_FRACTION)

  /**
   * Fit [text] into a [width] × [height] frame: normalize, uppercase for display, then try font =
   * base down to base×[MIN_SCALE], ×[SHRINK] per reflow until the greedy-wrapped block is
   * ≤ [MAX_LINES] lines; if it still doesn't fit at the floor, the block keeps the first 2 lines
   * plus an ellipsized third.
   * Wrap is greedy by measured width: paragraphs split on \n, words packed until the next word
   * overflows ([measurer]-width > box), and a word that doesn't fit breaks by code point.
   * Blank/absent caption or a degenerate frame → null.
   */
  fun fit(text: String?, width: Int, height: Int, measurer: CaptionMeasurer, position: Position = Position.TOP): Block? {
    val caption = normalize(text) ?: return null
    if (width <= 0 || height <= 0) return null
    val shown = display(caption)
    val boxWidth = width * BOX_FRACTION
    val base = baseFontSize(width, height)
    val floor = base * MIN_SCALE

    var fontSize = base
    var wrapped = wrap(shown, fontSize, boxWidth, measurer)
    // The loop always ends, because fontSize is clamped to floor. Base 108 takes 9 steps: 99.36,
    // …, 55.4, then 50.97 clamps to 54.
    while (wrapped.size > MAX_LINES && fontSize > floor) {
      fontSize = maxOf(floor, fontSize * SHRINK)
      wrapped = wrap(shown, fontSize, boxWidth, measurer)
    }
    var ellipsized = false
    if (wrapped.size > MAX_LINES) {
      // At the floor and still 4+ lines: 2 full lines + an ellipsized 3rd.
      ellipsized = true
      val head = wrapped.take(MAX_LINES - 1)
      wrapped = head + ellipsize(wrapped[MAX_LINES - 1], fontSize, boxWidth, measurer)
    }

    val lineHeight = fontSize * LINE_HEIGHT
    val blockHeight = wrapped.size * lineHeight
    // Example at 1920 px height with a 108 px font: each line advances 124.2 px. Three lines make
    // 372.6 px, so TOP places the block at 57.6 and BOTTOM at 1862.4 − 372.6 = 1489.8.
    val top = if (position == Position.TOP) height * TOP_FRACTION else height * BOTTOM_FRACTION - blockHeight
    val stroke = outline(fontSize)
    val lines = wrapped.mapIndexed { i, line ->
      // Blank lines (from blank paragraphs) are not measured.
      val w = if (line.isEmpty()) 0.0 else measurer.width(line, fontSize)
      Line(line, w, top + i * lineHeight)
    }
    return Block(
      fontSize = fontSize,
      lineHeight = lineHeight,
      outline = stroke,
      strokeWidth = 2 * stroke,
      boxLeft = (width - boxWidth) / 2,
      boxWidth = boxWidth,
      top = top,
      bottom = top + blockHeight,
      ellipsized = ellipsized,
      lines = lines,
    )
  }

  // ── Greedy wrap ───────────────────────────────────────────────────────────────────────────────

  /** Wrap display text into lines of ≤ boxWidth advance (measured), honoring explicit \n. */
  private fun wrap(text: String, fontSize: Double, boxWidth: Double, m: CaptionMeasurer): List<String> {
    val lines = ArrayList<String>()
    for (paragraph in text.split('\n')) {
      var line = ""
      for (word in words(paragraph)) {
        val candidate = if (line.isEmpty()) word else "$line $word"
        // The joined candidate, including its space, is measured as a whole, not summed per word.
        if (m.width(candidate, fontSize) <= boxWidth) {
          line = candidate
        } else {
          if (line.isNotEmpty()) lines.add(line)
          line = ""
          // Overflow: the word starts a new line and breaks by code point wherever it overflows the box.
          for (cp in codePoints(word)) {
            val piece = string(listOf(cp))
            // The isNotEmpty check puts at least one code point on every line. A glyph wider than
            // the box still advances instead of emitting empty lines.
            if (line.isNotEmpty() && m.width(line + piece, fontSize) > boxWidth) {
              lines.add(line)
              line = ""
            }
            line += piece
          }
        }
      }
      // This also flushes the last partial line. A blank paragraph contributes "", so explicit
      // blank lines survive.
      lines.add(line) // "" for blank paragraphs
    }
    return lines
  }

  /** Line-3 ellipsis: trim code points until "line…" fits the box. */
  private fun ellipsize(line: String, fontSize: Double, boxWidth: Double, m: CaptionMeasurer): String {
    var cps = codePoints(line).toMutableList()
    while (cps.isNotEmpty()) {
      // Trailing separators are dropped before the ellipsis, so it never follows a space. Each
      // failed try removes one code point, and bare ELLIPSIS is returned when nothing fits.
      val candidate = string(cps.dropLastWhile(::isSeparator)) + ELLIPSIS
      if (m.width(candidate, fontSize) <= boxWidth) return candidate
      cps.removeAt(cps.lastIndex)
    }
    return ELLIPSIS
  }

  // ── Code-point helpers ────────────────────────────────────────────────────────────────────────

  /** Whitespace words of a paragraph (separator Zs/Zl/Zp; \n never appears inside). */
  private fun words(paragraph: String): List<String> {
    val out = ArrayList<String>()
    val word = StringBuilder()
    for (cp in codePoints(paragraph)) {
      if (isSeparator(cp)) {
        if (word.isNotEmpty()) { out.add(word.toString()); word.setLength(0) }
      } else {
        word.appendCodePoint(cp)
      }
    }
    if (word.isNotEmpty()) out.add(word.toString())
    return out
  }

  /**
   * Strip set — C0/C1 controls (except \n), the zero-width/format specials (U+200B–U+200F),
   * bidi embedding/override/isolate controls (U+202A–U+202E, U+2066–U+2069), and surrogate halves.
   * Combining marks are kept.
   */
  private fun isStripped(cp: Int): Boolean {
    // Newline sits inside the C0 range, so it must be exempted before the range test.
    if (cp == 0x0A) return false
    return cp in 0x00..0x1F ||
        cp in 0x7F..0x9F ||
        cp in 0x200B..0x200F ||
        cp in 0x202A..0x202E ||
        cp in 0x2066..0x2069 ||
        cp in 0xD800..0xDFFF
  }

  /** Pure code-point classes by Character.getType — Zs/Zl/Zp, identical to \p{Zs}|\p{Zl}|\p{Zp}. */
  private fun isSeparator(cp: Int): Boolean = Character.getType(cp).toByte().let {
    it == Character.SPACE_SEPARATOR || it == Character.LINE_SEPARATOR || it == Character.PARAGRAPH_SEPARATOR
  }

  /** Edge trim class — separators plus the newline. */
  private fun isEdge(cp: Int): Boolean = cp == 0x0A || isSeparator(cp)

  private fun trim(cps: List<Int>): List<Int> = cps.dropWhile(::isEdge).dropLastWhile(::isEdge)

  private fun codePoints(s: String): List<Int> {
    val out = ArrayList<Int>(s.length)
    var i = 0
    while (i < s.length) {
      val cp = s.codePointAt(i)
      out.add(cp)
      // Stepping by charCount keeps surrogate pairs whole. A lone surrogate comes back as its own
      // code point, and isStripped then removes it.
      i += Character.charCount(cp)
    }
    return out
  }

  private fun string(cps: List<Int>): String {
    val b = StringBuilder(cps.size)
    for (cp in cps) b.appendCodePoint(cp)
    return b.toString()
  }

  /** U+2026 ellipsis character. */
  const val ELLIPSIS = "\u2026"
}
