/*
 * Builds and runs a Media3 Transformer export described by an ExportSpec. videoEffects turns the
 * spec into an ordered video effect chain, composition wraps the input URI and those effects into
 * a single-sequence Composition, and transformer sets up AVC/AAC encoding with the chosen encoder
 * selector and muxer. run ties these together on the main thread: it clears the output path,
 * starts the export, polls progress every 100 ms and suspends until the listener completes or
 * fails a deferred. Callers may pass their own Composition to run instead of the one derived from
 * the spec.
 */
package app.callatra.android.creation.export

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.Crop
import androidx.media3.effect.FrameDropEffect
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.effect.TextureOverlay
import androidx.media3.muxer.Muxer
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.DefaultMuxer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.EncoderSelector
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.InAppMp4Muxer
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import com.google.common.collect.ImmutableList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TransformerRunner {
    // Selects only software encoders that support the requested MIME type.
    val SOFTWARE_ONLY = EncoderSelector { mime ->
        ImmutableList.copyOf(
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .codecInfos
                .filter { it.isEncoder && it.isSoftwareOnly && it.supportedTypes.any { t -> t.equals(mime, true) } }
                .toList(),
        )
    }

    /**
     * Effects apply in list order: frame dropping, then crop, then scaling to the output size,
     * then the overlay, so the bitmap is drawn on the final-size frame. listOfNotNull removes the
     * optional steps the spec leaves null, and the presentation step is always included.
     */
    fun videoEffects(spec: ExportSpec): List<Effect> {
        val dropEffect = spec.frameDropFps?.let { FrameDropEffect.createDefaultFrameDropEffect(it.toFloat()) }
        // Maps a normalized crop rect (origin top-left) to NDC coordinates (y pointing up).
        val cropEffect = spec.crop?.let {
            // Worked example: left 0.25, right 0.75, top 0.1, bottom 0.9 gives Crop(-0.5, 0.5,
            // -0.8, 0.8). The y axis is flipped because normalized top is 0 while NDC top is +1.
            Crop(it.left * 2f - 1f, it.right * 2f - 1f, 1f - it.bottom * 2f, 1f - it.top * 2f)
        }
        // When the aspect ratios differ, this scale-to-fit-with-crop layout fills outW by outH and
        // cuts off the overflow rather than letterboxing.
        val presentationEffect = Presentation.createForWidthAndHeight(
            spec.outW,
            spec.outH,
            Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP,
        )
        val overlayEffect = spec.overlay?.let { bitmap ->
            OverlayEffect(ImmutableList.of<TextureOverlay>(BitmapOverlay.createStaticBitmapOverlay(bitmap)))
        }
        return listOfNotNull(dropEffect, cropEffect, presentationEffect, overlayEffect)
    }

    fun composition(spec: ExportSpec): Composition {
        val item = EditedMediaItem.Builder(MediaItem.fromUri(spec.input))
            .setRemoveAudio(spec.removeAudio)
            .setEffects(Effects(emptyList(), videoEffects(spec)))
            .build()
        // The sequence's declared track types match what the item produces. With audio removed,
        // only video is declared.
        val track = if (spec.removeAudio) {
            setOf(C.TRACK_TYPE_VIDEO)
        } else {
            setOf(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO)
        }
        return Composition.Builder(EditedMediaItemSequence.Builder(track).addItem(item).build()).build()
    }

    fun muxerFactory(choice: MuxerChoice): Muxer.Factory = when (choice) {
        MuxerChoice.IN_APP_STREAMABLE -> InAppMp4Muxer.Factory().setAttemptStreamableOutputEnabled(true)
        MuxerChoice.MEDIA3_DEFAULT -> DefaultMuxer.Factory()
    }

    fun transformer(ctx: Context, spec: ExportSpec, listener: Transformer.Listener): Transformer {
        // SOFTWARE_ONLY filters the device codec list for each MIME type. Otherwise the default
        // encoder selection applies.
        val encoderSelector = if (spec.softwareVideoEncoderOnly) SOFTWARE_ONLY else EncoderSelector.DEFAULT
        return Transformer.Builder(ctx)
            .setVideoMimeType(MediaFormat.MIMETYPE_VIDEO_AVC)
            .setAudioMimeType(MediaFormat.MIMETYPE_AUDIO_AAC)
            .setPortraitEncodingEnabled(true)
            .setEncoderFactory(
                DefaultEncoderFactory.Builder(ctx)
                    .setEnableFallback(true)
                    .setVideoEncoderSelector(encoderSelector)
                    .setRequestedVideoEncoderSettings(
                        VideoEncoderSettings.Builder()
                            .setBitrate(spec.videoBitrate)
                            .setiFrameIntervalSeconds(1f)
                            .build(),
                    )
                    .build(),
            )
            .setMuxerFactory(muxerFactory(spec.muxer))
            .addListener(listener)
            .build()
    }

    suspend fun run(
        ctx: Context,
        spec: ExportSpec,
        composition: Composition = composition(spec),
        onProgress: (Int) -> Unit = {},
    ): ExportResult = withContext(Dispatchers.Main) {
        spec.output.parentFile?.mkdirs()
        // Makes sure the parent directory exists and removes any file left from an earlier run
        // before writing starts.
        spec.output.delete()
        // Bridges the listener callbacks into a suspendable result. A successful export completes
        // it, and an error fails it with the ExportException.
        val done = CompletableDeferred<ExportResult>()
        val t = transformer(
            ctx,
            spec,
            object : Transformer.Listener {
                override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                    done.complete(exportResult)
                }

                override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                    done.completeExceptionally(exportException)
                }
            },
        )
        t.start(composition, spec.output.absolutePath)
        val poller = launch {
            val h = ProgressHolder()
            while (isActive) {
                // onProgress only receives a percentage while progress is available. Ticks in any
                // other state are skipped.
                if (t.getProgress(h) == Transformer.PROGRESS_STATE_AVAILABLE) onProgress(h.progress)
                delay(100)
            }
        }
        try {
            // The poller is a child of the withContext scope, and its loop never ends by itself.
            // If it were not cancelled, withContext would wait for it forever after the export
            // finishes.
            done.await().also { poller.cancel() }
        } catch (e: CancellationException) {
            // When the caller's coroutine is cancelled, the running export is cancelled too so
            // that it stops writing. Other failures only stop the polling before being rethrown.
            t.cancel()
            poller.cancel()
            throw e
        } catch (e: Throwable) {
            poller.cancel()
            throw e
        }
    }
}
