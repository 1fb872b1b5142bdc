/*
 * Keeps one process-wide SimpleCache of HLS data and fills it from a single background thread,
 * either with a whole stream through prefetch or with a stream's first few segments through
 * prefetchOpening. Both paths name cache entries with key(), which drops the query and any
 * bcdn_token path segment, so URLs that differ only there share entries. A shared running set,
 * locked on itself, keeps a second request for the same key from being queued until the first
 * task's finally block removes it. The cache and the bandwidth meter are built lazily under a lock
 * on this object and then reused.
 */
package io.flutter.plugins.videoplayer

import android.content.Context
import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceInputStream
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.hls.offline.HlsDownloader
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

import java.io.File
import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

/** Shared HLS cache with background prefetching of whole streams and of opening segments. */
object PlaybackCache {
    /**
     * Passed as the length to getCachedBytes, meaning the entry is checked from the given position
     * to its end.
     */
    private const val C_LENGTH_UNSET = -1L
    /**
     * Bits per second the meter reports before it has measured any transfer; until then a budget
     * of 74% of this is 1,628,000 bps.
     */
    private const val INITIAL_BITRATE_ESTIMATE = 2_200_000L
    /**
     * Upper limit in bits per second used by both rendition pickers.
     */
    private const val MAX_BITRATE = 12_000_000
    private const val MAX_BYTES = 805_306_368L
    /**
     * Created on first call to get() and never replaced.
     */
    @Volatile
    private var cache: SimpleCache? = null
    private var legacyCleaned = false
    @Volatile
    private var meter: DefaultBandwidthMeter? = null
    /**
     * One thread, so legacy cleanup, full prefetches and opening prefetches run one at a time in
     * the order they were submitted.
     */
    private val pool: ExecutorService = Executors.newSingleThreadExecutor()
    /** Keys of prefetches currently running, to skip duplicates. */
    private val running = mutableSetOf<String>()

    /** Deletes the previous cache directory once, on the background pool. */
    private fun cleanLegacyCacheOnce(context: Context) {
        // Set before the task is queued, so the deletion is scheduled at most once per process
        // even if the task fails.
        if (legacyCleaned) return
        legacyCleaned = true
        pool.execute {
            try {
                val dir = File(context.cacheDir, "autv-hls-v2")
                if (dir.exists()) {
                    dir.deleteRecursively()
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Downloads the whole stream of [url] into the cache in the background, once per video. */
    fun prefetch(context: Context, url: String?) {
        // Non-HLS URLs, and URLs from which videoId() finds no id, are ignored silently.
        if (url.isNullOrEmpty() || !url.contains(".m3u8")) return
        // The queued task keeps the application context rather than the caller's.
        val app = context.applicationContext
        val videoId = videoId(Uri.parse(url)) ?: return
        // One prefetch per video at a time.
        synchronized(running) { if (!running.add(videoId)) return }
        // runPrefetch removes videoId from running when it ends, whether it succeeds or fails.
        pool.execute { runPrefetch(app, videoId, url) }
    }

    /**
     * Caches the first [keepSegments] segments of [url] in the background, from a rendition
     * that fits the bandwidth estimate. Keyed "open:" so it runs independently of [prefetch].
     */
    fun prefetchOpening(context: Context, url: String?, keepSegments: Int = 3) {
        if (url.isNullOrEmpty() || !url.contains(".m3u8")) return
        val app = context.applicationContext
        val videoId = videoId(Uri.parse(url)) ?: return
        val key = "open:$videoId"
        // The "open:" prefix keeps this key apart from the bare video id that prefetch uses, so
        // both can be queued for one video.
        synchronized(running) { if (!running.add(key)) return }
        pool.execute { runPrefetchOpening(app, url, keepSegments, key) }
    }

    /**
     * Builds an HLS item for HlsDownloader; for a master playlist a stream key restricts the
     * download to the one variant chosen by variantIndex, otherwise the whole media playlist is
     * downloaded.
     */
    private fun mediaItem(url: String, factory: DataSource.Factory): MediaItem {
        val uri = Uri.parse(url)
        val builder = MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8)
        val variant = variantIndex(uri, factory)
        if (variant != null) {
            builder.setStreamKeys(listOf(StreamKey(0, 0, variant)))
        }
        return builder.build()
    }

    /** Index of the highest-bitrate variant up to [MAX_BITRATE]; null unless [uri] is a non-empty master playlist. */
    private fun variantIndex(uri: Uri, factory: DataSource.Factory): Int? {
        // Fetches the playlist through the given factory, so with a caching factory the playlist
        // itself is stored under its key.
        DataSourceInputStream(
            factory.createDataSource(),
            DataSpec(uri),
        ).use { stream -> stream.open()
            val playlist = HlsPlaylistParser().parse(uri, stream)
            if (playlist !is HlsMultivariantPlaylist || playlist.variants.isEmpty()) return null
            var idx = 0
            var top = -1
            for ((i, v) in playlist.variants.withIndex()) {
                val bps = v.format.bitrate
                // Keeps the first variant with the highest bitrate not above MAX_BITRATE; for
                // 800k, 3M, 3M and 15M it picks index 1, and if no bitrate is in range index 0 is
                // returned.
                if (bps in (top + 1)..<(MAX_BITRATE + 1)) {
                    top = bps
                    idx = i
                }
            }
            return idx
        }
    }

    /** Bandwidth meter shared by opening prefetches, seeded with a fixed initial estimate. */
    fun bandwidthMeter(context: Context): DefaultBandwidthMeter =
        meter
            ?: synchronized(this) {
                // Checked again inside the lock so that two threads racing past the first null
                // check build only one meter.
                meter
                    ?: DefaultBandwidthMeter.Builder(
                        context.applicationContext,
                        ).setInitialBitrateEstimate(INITIAL_BITRATE_ESTIMATE)
                        .build().also { meter = it }
            }

    /**
     * SimpleCache locks its folder, so one instance is kept; its files live under filesDir, the
     * least recently used are evicted beyond MAX_BYTES, and building it also schedules deletion of
     * the older cacheDir folder.
     */
    fun get(context: Context): SimpleCache =
        cache
            ?: synchronized(this) {
                cache
                    ?: SimpleCache(
                        File(context.applicationContext.filesDir, "autv-hls-v3"),
                        LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                        StandaloneDatabaseProvider(context.applicationContext),
                        ).also { cache = it; cleanLegacyCacheOnce(context.applicationContext) }
            }

    private fun runPrefetch(context: Context, videoId: String, url: String) {
        try {
            // Empty marker file whose presence means the whole stream was downloaded earlier; it
            // is checked before any network access.
            val done = File(context.filesDir, "autv-hls-done/$videoId.ok")
            if (done.exists()) return
            val cache = get(context)
            // Reads are served from the cache when present and otherwise fetched with 8 s connect
            // and 10 s read timeouts; FLAG_IGNORE_CACHE_ON_ERROR sends reads straight upstream
            // after a cache error.
            val factory: CacheDataSource.Factory =
                CacheDataSource
                    .Factory()
                    .setCache(cache)
                    .setUpstreamDataSourceFactory(
                        DefaultHttpDataSource
                            .Factory()
                            .setConnectTimeoutMs(8_000)
                            .setReadTimeoutMs(10_000)
                            .setAllowCrossProtocolRedirects(true),
                    ).setCacheKeyFactory { spec -> key(spec.uri) }
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            val item = mediaItem(url, factory)
            // .ok only after completion, so an interrupted prefetch runs again.
            HlsDownloader(item, factory).download(null)
            done.apply {
                parentFile?.mkdirs()
                writeText("")
            }
        } catch (e: Exception) {
        } finally {
            synchronized(running) { running.remove(videoId) }
        }
    }

    /**
     * Unlike runPrefetch it writes no marker, so it runs again on every call, and already cached
     * segments are skipped below.
     */
    private fun runPrefetchOpening(context: Context, url: String, keepSegments: Int, runningKey: String) {
        try {
            val meter = bandwidthMeter(context)
            // The meter listens to transfers on this factory, so each opening prefetch also
            // updates the estimate used to choose the next rendition.
            val factory: DataSource.Factory =
                CacheDataSource
                    .Factory()
                    .setCache(get(context))
                    .setUpstreamDataSourceFactory(
                        DefaultHttpDataSource
                            .Factory()
                            .setConnectTimeoutMs(8_000)
                            .setReadTimeoutMs(10_000)
                            .setAllowCrossProtocolRedirects(true)
                            .setTransferListener(meter),
                    ).setCacheKeyFactory { spec -> key(spec.uri) }
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

            var uri = Uri.parse(url)
            val parser = HlsPlaylistParser()
            fun parsePlaylist(u: Uri) = DataSourceInputStream(factory.createDataSource(), DataSpec(u)).use { s ->
                s.open()
                parser.parse(u, s)
            }

            // Master → heaviest rendition within 74% of the bandwidth estimate,
            // or the lightest one when none fits.
            val playlist = parsePlaylist(uri)
            if (playlist is HlsMultivariantPlaylist && playlist.variants.isNotEmpty()) {
                val estimate = meter.bitrateEstimate
                // For example, an estimate of 5,000,000 bps gives a budget of 3,700,000, so from
                // 1.2M, 3.5M and 6M renditions the 3.5M one is chosen.
                val budget = estimate * 74L / 100L
                // Drops renditions whose known bitrate exceeds MAX_BITRATE; if that removes all of
                // them, the full list is used instead.
                val narrow = playlist.variants
                    .filter { !(it.format.bitrate > 0 && it.format.bitrate > MAX_BITRATE) }
                    .ifEmpty { playlist.variants }
                // Sorted by average bitrate where it is given, falling back to peak bitrate.
                val sorted = narrow.sortedBy { it.format.run { if (averageBitrate > 0) averageBitrate else bitrate } }
                uri = (sorted.lastOrNull {
                    // Renditions with no positive bitrate never fit the budget, so they are picked
                    // only as the lightest fallback.
                    it.format.run { if (averageBitrate > 0) averageBitrate else bitrate }.toLong() in 1L..budget
                } ?: sorted.first()).url
            }

            // A media playlist from the first fetch is used directly; otherwise the chosen
            // rendition is fetched, and if that is not a media playlist the task ends with nothing
            // cached.
            val media =
                playlist as? HlsMediaPlaylist
                    ?: (parsePlaylist(uri) as? HlsMediaPlaylist) ?: return

            // java.net.URI resolves relative segment paths against the rendition playlist's URL.
            val playlistBase = URI(uri.toString())
            val cache = get(context)
            val buf = ByteArray(32 * 1024)
            // Keeps at least one segment and never more than the playlist has; keepSegments 3 on a
            // 2-segment playlist gives 2, and 0 gives 1.
            val n = (if (keepSegments > 0) keepSegments else 1).coerceAtMost(media.segments.size)
            for (i in 0 until n) {
                val seg = media.segments[i]
                val segUri = Uri.parse(playlistBase.resolve(seg.url).toString())
                val storeKey = key(segUri)
                // Already cached: skip the download.
                if (cache.getCachedBytes(storeKey, seg.byteRangeOffset, C_LENGTH_UNSET) > 32 * 1024) continue
                val spec =
                    if (seg.byteRangeLength > 0) {
                        DataSpec(segUri, seg.byteRangeOffset, seg.byteRangeLength)
                    } else {
                        DataSpec(segUri)
                    }
                // Reading the stream to its end is what makes CacheDataSource write the data; the
                // bytes in buf are discarded.
                DataSourceInputStream(factory.createDataSource(), spec).use { stream ->
                    stream.open()
                    while (stream.read(buf, 0, buf.size) != -1) {
                        // drained → CacheDataSource has persisted the range
                    }
                }
            }
        } catch (e: Exception) {
        } finally {
            synchronized(running) { running.remove(runningKey) }
        }
    }

    /**
     * Video id from an HLS URL path: the folder holding the playlist, or its parent
     * when that folder is a resolution like 720p.
     */
    fun videoId(uri: Uri): String? {
        // Uses the percent-encoded path, so the query never takes part in the id.
        val path = uri.encodedPath ?: return null
        val segs =
            path.replace(Pattern.compile("/bcdn_token=[^/]+").toRegex(), "")
                .split("/")
                .filter { it.isNotEmpty() }
        // For /videos/abc123/720p/index.m3u8 the segments are videos, abc123, 720p and index.m3u8,
        // and abc123 is returned; paths with fewer than two segments or not ending in .m3u8 give
        // null.
        if (segs.size < 2 || !segs.last().endsWith(".m3u8")) return null
        val folder = segs[segs.size - 2]
        // Matches three or four digits followed by p, such as 720p or 1080p.
        val isResolution = folder.matches("\\d{3,4}p".toRegex())
        return if (isResolution && segs.size >= 3) segs[segs.size - 3] else folder
    }

    /** Cache key for [uri]: scheme, host and path without the bcdn_token segment. */
    fun key(uri: Uri): String {
        val path = uri.encodedPath ?: return uri.toString()
        return "${uri.scheme}://${uri.host}${path.replace(
            Pattern.compile("/bcdn_token=[^/]+").toRegex(),
            "",
        )}"
    }
}
