package app.callatra.android.core.media

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * Renderer factory with extension renderers off and a decoder allowlist:
 * only AAC audio and H.264 video get decoders, any other MIME type gets none.
 */
@OptIn(UnstableApi::class)
class SafeRenderersFactory(ctx: Context) : DefaultRenderersFactory(ctx) {
    init {
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_OFF)
        setMediaCodecSelector { mimeType, requiresSecure, requiresTunneling ->
            when (mimeType) {
                "audio/mp4a-latm" ->
                    MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecure, requiresTunneling)
                "video/avc" ->
                    MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecure, requiresTunneling)
                // Any other MIME type gets no decoder.
                else -> emptyList()
            }
        }
    }
}
