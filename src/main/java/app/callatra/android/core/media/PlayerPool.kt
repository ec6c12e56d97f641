package app.callatra.android.core.media

import android.app.ActivityManager
import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

/**
 * Bounded ExoPlayer pool. Size 3, forced to 2 on low-RAM devices. Pages map
 * onto slots by modulo; loading a key that a slot already holds is a no-op.
 */
class PlayerPool(
    private val ctx: Context,
    private val media: MediaCache,
) {
    val size: Int =
        if (ctx.getSystemService(ActivityManager::class.java)?.isLowRamDevice == true) 2 else 3

    private val players = arrayOfNulls<ExoPlayer>(size)
    private val loaded = arrayOfNulls<String>(size)
    private var muted = false

    fun slot(page: Int): Int = Math.floorMod(page, size)

    /** The reused player for a slot, created lazily with the safe renderers factory. */
    fun player(slot: Int): ExoPlayer {
        var p = players[slot]
        if (p == null) {
            p = ExoPlayer.Builder(ctx, SafeRenderersFactory(ctx))
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(),
                    true,
                )
                .setHandleAudioBecomingNoisy(true)
                .build().also {
                    it.repeatMode = Player.REPEAT_MODE_ONE
                    // A player made after setMuted (first use, or after releaseAll) starts with it.
                    it.volume = if (muted) 0f else 1f
                    players[slot] = it
                    loaded[slot] = null
                }
        }
        return p
    }

    /** Load (or reuse when already loaded). [url] is the access URL. */
    fun load(slot: Int, key: String, url: String, cacheable: Boolean) {
        val p = player(slot)
        if (loaded[slot] == key) return
        val factory = if (cacheable) media.cachingFactory else media.directFactory
        p.setMediaSource(ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(url)))
        p.prepare()
        loaded[slot] = key
    }

    fun loadedKey(slot: Int): String? = loaded[slot]

    fun pauseAll() {
        for (p in players) p?.playWhenReady = false
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        for (p in players) p?.volume = if (muted) 0f else 1f
    }

    fun releaseAll() {
        for (i in players.indices) {
            players[i]?.release()
            players[i] = null
            loaded[i] = null
        }
    }
}
