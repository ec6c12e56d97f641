/*
 * Holds a MediaCodec, a Surface, a width, a height and a name together.
 */
package app.callatra.android.capture

import android.media.MediaCodec
import android.view.Surface

class VideoEncoder(val codec: MediaCodec, val surface: Surface, val width: Int, val height: Int, val name: String)
