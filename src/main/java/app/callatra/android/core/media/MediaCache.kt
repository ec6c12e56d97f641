package app.callatra.android.core.media

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Exo media cache: a `CacheDataSource` that keys by the artifact key from [MediaUrls.cacheKey]
 * instead of the edge URL, so the same bytes served from different URLs replay from the shared LRU
 * disk cache. One cache instance per process (Media3 forbids two instances over one dir).
 */
@Singleton
class MediaCache @Inject constructor(
  @ApplicationContext private val ctx: Context,
) {
  /** 512 MB, LRU. */
  val cache: SimpleCache by lazy {
    SimpleCache(
      File(ctx.cacheDir, DIR),
      LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L),
      StandaloneDatabaseProvider(ctx),
    )
  }

  private val upstream: DefaultHttpDataSource.Factory by lazy {
    DefaultHttpDataSource.Factory()
      .setConnectTimeoutMs(15_000)
      .setReadTimeoutMs(30_000)
      // Cross-protocol (https->http) redirects are not followed.
      .setAllowCrossProtocolRedirects(false)
  }

  /** Shared caching factory, keyed by artifact. */
  val cachingFactory: CacheDataSource.Factory by lazy {
    CacheDataSource.Factory()
      .setCache(cache)
      .setUpstreamDataSourceFactory(upstream)
      .setCacheKeyFactory { spec ->
        // Key by what the bytes ARE, not which URL served them.
        val url = spec.uri.toString()
        // When cacheKey returns null, the raw URI becomes the key. Those resources still cache,
        // but per URL.
        MediaUrls.cacheKey(url) ?: url
      }
      // On a cache error, read from the upstream instead of failing.
      .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
  }

  /** Direct HTTP factory without the cache (cross-protocol redirects off). */
  val directFactory: DefaultHttpDataSource.Factory get() = upstream

  /** Clears the media cache. */
  fun clear() {
    try {
      // Enumerate keys via the public keys view — no assumption about the on-disk layout.
      val keys = cache.keys
      // toList() snapshots the keys, so removeResource never runs against the collection being
      // iterated.
      keys.toList().forEach { key ->
        cache.removeResource(key)
      }
    } catch (_: Exception) {
      // A torn-down cache must not crash the caller; wipe the directory instead.
      File(ctx.cacheDir, DIR).deleteRecursively()
    }
  }

  /**
   * The cache constructor and the fallback wipe share this name. Changing it leaves the old
   * directory on disk.
   */
  companion object { const val DIR = "media" }
}
