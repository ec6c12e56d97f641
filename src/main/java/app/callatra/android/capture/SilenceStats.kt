/*
 * Splits PCM samples into fixed-size windows and tracks each window's peak and RMS, counting the
 * quiet windows. Call configure before add; otherwise the 4800-sample default window applies. Read
 * silent once all samples are in.
 */
package app.callatra.android.capture

import kotlin.math.abs
import kotlin.math.sqrt

/** 100ms-window loudness tally; flags near-complete silence. */
internal class SilenceStats {
    private var windowSamples = 4800
    private var wPeak = 0
    private var wSumSq = 0.0
    private var wN = 0
    var windows = 0; private set
    var silentWindows = 0; private set
    var peak = 0; private set
    /**
     * Channels count because samples are interleaved: 48000 Hz stereo gives 48000 * 2 / 10 = 9600
     * samples per 100ms window.
     */
    fun configure(rate: Int, channels: Int) { windowSamples = rate * channels / 10 }
    fun add(pcm: ShortArray, n: Int) {
        var i = 0
        while (i < n) {
            val a = abs(pcm[i].toInt())
            if (a > wPeak) wPeak = a
            wSumSq += a.toDouble() * a
            wN++
            if (wN >= windowSamples) {
                val rms = sqrt(wSumSq / wN)
                windows++
                if (wPeak == 0 || (wPeak <= 8 && rms < 2.0)) silentWindows++
                if (wPeak > peak) peak = wPeak
                wPeak = 0; wSumSq = 0.0; wN = 0
            }
            i++
        }
    }
    /** True when at least 90% of at least ten 100ms windows carried (near-)zero signal. */
    val silent get() = windows >= 10 && silentWindows * 10 >= windows * 9
}
