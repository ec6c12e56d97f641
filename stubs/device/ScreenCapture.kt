// Stand-in for the device's screen-recording parts (not the real ones), written for this app's tests: Robolectric
// has no MediaProjection service and no H.264 encoder, so these shadows take their place.
package stubs.device

import android.content.Intent
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/** The consent result hands out a projection (no system service behind it). */
@Implements(MediaProjectionManager::class)
class Projections {
    @Implementation fun __constructor__(context: android.content.Context) {}
    @Implementation fun getMediaProjection(resultCode: Int, resultData: Intent): MediaProjection =
        Shadow.newInstanceOf(MediaProjection::class.java)
}

/** A projection without a display server: its virtual display is none. */
@Implements(MediaProjection::class)
class Projection {
    @Implementation fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) {}
    @Implementation fun unregisterCallback(callback: MediaProjection.Callback) {}
    @Implementation fun stop() {}
    @Implementation fun createVirtualDisplay(
        name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?,
        callback: VirtualDisplay.Callback?, handler: Handler?,
    ): VirtualDisplay? = null
}

/** A surface-input H.264 encoder: its format first, then a keyframe every 20 ms, then end of stream once signalled. */
@Implements(MediaCodec::class)
class AvcEncoder {
    @Volatile private var formatSent = false
    @Volatile private var eos = false
    private var size = 720 to 1280

    @Implementation fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {}
    @Implementation fun configure(format: MediaFormat?, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        format?.let { size = it.getInteger(MediaFormat.KEY_WIDTH) to it.getInteger(MediaFormat.KEY_HEIGHT) }
    }
    @Implementation fun createInputSurface(): Surface = Shadow.newInstanceOf(Surface::class.java)
    @Implementation fun getName(): String = "fake.avc.encoder"
    @Implementation fun getCodecInfo(): Nothing = throw IllegalStateException("no codec list")
    @Implementation fun start() {}
    @Implementation fun stop() {}
    @Implementation fun release() {}
    @Implementation fun setParameters(params: Bundle?) {}
    @Implementation fun signalEndOfInputStream() { eos = true }
    @Implementation fun getOutputFormat(): MediaFormat =
        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.first, size.second)
    @Implementation fun getOutputBuffer(index: Int): ByteBuffer = ByteBuffer.wrap(ByteArray(16) { 7 })
    @Implementation fun releaseOutputBuffer(index: Int, render: Boolean) {}
    @Implementation fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        if (!formatSent) {
            formatSent = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        Thread.sleep(20)
        if (eos) info.set(0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        else info.set(0, 16, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME)
        return 0
    }
}
