package app.callatra.android.capture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView

/**
 * The floating record button drawn over other apps while a capture is armed. A tap calls [onStart]
 * or, once recording, [onStop], with the tap's time in [android.os.SystemClock.uptimeMillis] units
 * (the touch-down event time), so the recording's ends match the tap rather than the callback.
 */
internal class CaptureOverlay(
  private val ctx: Context,
  private val onStart: (Long) -> Unit,
  private val onStop: (Long) -> Unit,
) {
  private val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private var view: TextView? = null
  private var recording = false
  private var downAt = 0L

  /** Adds the button; false when the overlay permission is missing or the window can't be added. */
  @SuppressLint("ClickableViewAccessibility")
  fun show(): Boolean {
    if (view != null) return true
    if (!Settings.canDrawOverlays(ctx)) return false
    val size = (BUTTON_DP * ctx.resources.displayMetrics.density).toInt()
    val v = TextView(ctx).apply {
      gravity = Gravity.CENTER
      setTextColor(Color.WHITE)
      contentDescription = "Record"
      setOnTouchListener { _, e ->
        if (e.actionMasked == MotionEvent.ACTION_DOWN) downAt = e.eventTime
        false
      }
      setOnClickListener { if (recording) onStop(downAt) else onStart(downAt) }
    }
    val lp = WindowManager.LayoutParams(
      size, size,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
      PixelFormat.TRANSLUCENT,
    ).apply {
      gravity = Gravity.END or Gravity.CENTER_VERTICAL
      x = size / 4
    }
    return try {
      wm.addView(v, lp)
      view = v
      render()
      true
    } catch (e: Exception) {
      false
    }
  }

  /** Switches the button between record (start) and stop. */
  fun setRecording(on: Boolean) {
    recording = on
    render()
  }

  /** Removes the button; safe to call more than once. */
  fun remove() {
    view?.let { runCatching { wm.removeView(it) } }
    view = null
  }

  private fun render() {
    val v = view ?: return
    v.text = if (recording) "■" else "●"
    v.contentDescription = if (recording) "Stop recording" else "Start recording"
    v.background = GradientDrawable().apply {
      shape = GradientDrawable.OVAL
      setColor(if (recording) Color.rgb(0x22, 0x22, 0x22) else Color.rgb(0xE5, 0x39, 0x35))
      setStroke(4, Color.WHITE)
    }
  }

  private companion object {
    const val BUTTON_DP = 56
  }
}
