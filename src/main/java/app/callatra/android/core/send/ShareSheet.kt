package app.callatra.android.core.send

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Share a chain link out through Android's system share sheet, copy it to the
 * clipboard, or hand a finished video to the share sheet. The helpers here are
 * fire-and-forget: they resolve a chooser or populate the clipboard and return,
 * no suspending involved.
 */
object ShareSheet {

    /** The text shared alongside a chain link. Public so UI can preview exactly what will be sent. */
    fun chainText(url: String): String = "Reply to this meme chain: $url"

    /** Fires ACTION_SEND with [text] as text, wrapping it in a chooser. `FLAG_ACTIVITY_NEW_TASK` because
     *  [ctx] may be a non-Activity context. */
    fun shareLink(
        ctx: Context,
        url: String,
        text: String = chainText(url),
        title: String = "Share link"
    ) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        ctx.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Copies [text] to the system clipboard. [label] is used as the clip's description. */
    fun copy(ctx: Context, label: String, text: String) {
        val cm = ctx.getSystemService(ClipboardManager::class.java)
        cm?.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /** Re-stages [video] under `cacheDir/share/` so `FileProvider` can mint a `content://` URI. [text] is the
     *  optional message added to the share. The URI is also attached as ClipData so the read grant reaches
     *  the receiving app. */
    @Throws(IOException::class)
    fun shareVideo(ctx: Context, video: File, text: String? = null) {
        val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
        cleanOld(dir)
        val staged = File(dir, "${UUID.randomUUID()}.mp4")
        video.copyTo(staged, overwrite = true)
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", staged)
        val send = Intent(Intent.ACTION_SEND)
            .setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read this one file
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (text != null) send.putExtra(Intent.EXTRA_TEXT, text)
        // ClipData carries the URI grant through the chooser
        send.clipData = ClipData.newRawUri("", uri)
        ctx.startActivity(
            Intent.createChooser(send, "Share video")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /** Drops staged share files older than a day. */
    private fun cleanOld(dir: File) {
        val cutoff = System.currentTimeMillis() - 86_400_000L
        dir.listFiles()?.filter { it.lastModified() < cutoff }?.forEach { it.delete() }
    }
}
