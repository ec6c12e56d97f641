/*
 * Runs one video export as a background WorkManager job. It rebuilds an ExportSpec from the job's
 * input data and hands it to TransformerRunner.run. Progress and the outcome go back to the caller
 * as Data. A missing size falls back to 720x1280. Progress is published only when the reported
 * value changes. An ExportException becomes a failure result carrying its error code name.
 */
package app.callatra.android.creation.export

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.media3.transformer.ExportException
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File

/**
 * WorkManager-based export job running the [TransformerRunner] engine.
 *
 * Input/output are passed via [Data] as file paths (not Android [android.net.Uri]).
 */
class ExportWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val d = inputData
        // Input and output paths are required, and without either the job fails at once with an
        // error entry.
        val inPath = d.getString(KEY_IN) ?: return Result.failure(workDataOf("error" to "missing in"))
        val outPath = d.getString(KEY_OUT) ?: return Result.failure(workDataOf("error" to "missing out"))
        val cropArr = d.getFloatArray(KEY_CROP)
        val overlayPath = d.getString(KEY_OVERLAY)
        // Frame dropping, bitrate and muxer are not read from the input data, so they keep the
        // ExportSpec defaults.
        val spec = ExportSpec(
            input = Uri.fromFile(File(inPath)),
            output = File(outPath),
            outW = d.getInt(KEY_W, 720),
            outH = d.getInt(KEY_H, 1280),
            crop = cropArr?.takeIf { it.size == 4 }?.let { RectF(it[0], it[1], it[2], it[3]) },
            overlay = overlayPath?.let { BitmapFactory.decodeFile(it) },
            removeAudio = d.getBoolean(KEY_REMOVE_AUDIO, false),
            softwareVideoEncoderOnly = d.getBoolean(KEY_SOFTWARE, false),
        )

        val t0 = SystemClock.elapsedRealtime()
        // Starts at -1, so the first callback publishes unless it also reports -1.
        var last = -1
        val r = try {
            TransformerRunner.run(applicationContext, spec) { p ->
                if (p != last) {
                    last = p
                    setProgressAsync(workDataOf("p" to p))
                }
            }
        } catch (e: ExportException) {
            // Only ExportException is turned into a failure result here, and other throwables
            // propagate out of doWork.
            Log.w(TAG, "export failed: ${e.errorCodeName}", e)
            return Result.failure(workDataOf("error" to e.errorCodeName))
        }
        // The elapsed time uses a monotonic clock, so wall-clock changes do not affect it.
        val ms = SystemClock.elapsedRealtime() - t0
        Log.i(TAG, "export ok in $ms ms: ${r.width}x${r.height} ${r.videoEncoderName}/${r.audioEncoderName} ${r.fileSizeBytes} B")
        return Result.success(
            workDataOf(
                "elapsed_ms" to ms,
                "video_encoder" to r.videoEncoderName,
                "width" to r.width,
                "height" to r.height,
                "bytes" to r.fileSizeBytes,
            )
        )
    }

    companion object {
        const val TAG = "McExport"
        const val KEY_IN = "in"
        const val KEY_OUT = "out"
        const val KEY_W = "w"
        const val KEY_H = "h"
        const val KEY_CROP = "crop"
        const val KEY_OVERLAY = "overlay"
        const val KEY_REMOVE_AUDIO = "remove_audio"
        const val KEY_SOFTWARE = "software"
    }
}
