package app.callatra.android.creation.export

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.callatra.android.core.send.testWorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An export request as WorkManager runs it (tag "export", the Data keys ExportWorker reads). Robolectric has no
 * decoder, encoder or GL for Media3 Transformer, so the export ends in its failure path: WorkManager records the
 * ExportException's code as "error" and no output is left.
 */
@RunWith(RobolectricTestRunner::class)
class ExportWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun export(vararg data: Pair<String, Any?>): WorkInfo {
        testWorkManager(app)
        val wm = WorkManager.getInstance(app)
        val req = OneTimeWorkRequestBuilder<ExportWorker>().setInputData(workDataOf(*data)).addTag("export").build()
        wm.enqueue(req).result.get()
        // Transformer runs on the main looper, which the test thread drives while it waits.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val info = wm.getWorkInfoById(req.id).get()!!
            if (info.state.isFinished) return info
            check(System.currentTimeMillis() < end) { "export still ${info.state}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anExportRunsToTransformersResult() {
        val input = File(app.filesDir, "drafts/d1/input.mp4").apply { parentFile!!.mkdirs() }
        input.writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + ByteArray(500))
        val out = File(app.filesDir, "drafts/d1/export.mp4").apply { writeText("stale") }
        val info = export(ExportWorker.KEY_IN to input.path, ExportWorker.KEY_OUT to out.path,
            ExportWorker.KEY_CROP to floatArrayOf(0f, 0.1f, 1f, 0.9f), ExportWorker.KEY_REMOVE_AUDIO to true)
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertNotNull(info.outputData.getString("error"))
        assertFalse(out.exists())
        // Without its paths the request fails at once.
        assertEquals("missing in", export(ExportWorker.KEY_OUT to out.path).outputData.getString("error"))
        assertEquals("missing out", export(ExportWorker.KEY_IN to input.path).outputData.getString("error"))
    }
}
