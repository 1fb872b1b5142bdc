package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.selrero.autv.Dart;
import com.selrero.autv.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCacheTest {
    private static final String VID = "/lib12345678/vid001/";
    private HlsServer server;
    private MainActivity activity;
    private Context context;

    private static void reset(String name, Object value) throws Exception {
        Field field = PlaybackCache.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void start() throws Exception {
        reset("cache", null);
        reset("meter", null);
        reset("legacyCleaned", false);
        server = new HlsServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity.getApplicationContext();
    }

    @After
    public void stop() {
        server.close();
    }

    private long cached(String url) {
        return PlaybackCache.INSTANCE.get(context).getCachedBytes(PlaybackCache.INSTANCE.key(Uri.parse(url)), 0, -1);
    }

    private void prefetchOpening(String path, int segments) throws Exception {
        PlaybackCache.INSTANCE.prefetchOpening(context, server.url(path), segments);
        Dart.awaitCache();
    }

    @Test
    public void prefetchOpeningCachesTheFirstSegmentsOfTheFittingRendition() throws Exception {
        Object reply = Dart.call(activity, "autv/cache", "prefetchOpening", Map.of("url", server.url(VID + "master.m3u8"), "segments", 2));
        assertEquals(true, reply);
        Dart.awaitCache();
        assertEquals(1, server.hits(VID + "720p/seg0.ts"));
        assertEquals(1, server.hits(VID + "720p/seg1.ts"));
        assertEquals(0, server.hits(VID + "720p/seg2.ts"));
        assertEquals(0, server.hits(VID + "1080p/video.m3u8"));
        assertEquals(1000, cached(server.url(VID + "720p/seg1.ts")));
        assertTrue(new File(context.getFilesDir(), "autv-hls-v3").list().length > 0);
    }

    @Test
    public void prefetchFullDownloadsOneVariantOnceAndMarksIt() throws Exception {
        assertEquals(true, Dart.call(activity, "autv/cache", "prefetchFull", server.url(VID + "master.m3u8")));
        Dart.awaitCache();
        for (int i = 0; i < 3; i++) {
            assertEquals(1000, cached(server.url(VID + "1080p/seg" + i + ".ts")));
        }
        assertEquals(0, server.hits(VID + "720p/video.m3u8") + server.hits(VID + "2160p/video.m3u8"));
        assertTrue(new File(context.getFilesDir(), "autv-hls-done/vid001.ok").isFile());
        int hits = server.totalHits();
        Dart.call(activity, "autv/cache", "prefetchFull", server.url(VID + "master.m3u8"));
        Dart.awaitCache();
        assertEquals(hits, server.totalHits());
    }

    @Test
    public void playbackReadsWhatWasPrefetchedWhateverTheToken() throws Exception {
        File legacy = new File(context.getCacheDir(), "autv-hls-v2");
        legacy.mkdirs();
        prefetchOpening("/lib12345678/bcdn_token=AAA/vid001/720p/video.m3u8", 1);
        assertFalse(legacy.exists());
        int hits = server.totalHits();
        CacheDataSource player = new CacheDataSource.Factory()
                .setCache(PlaybackCache.INSTANCE.get(context))
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory())
                .setCacheKeyFactory(spec -> PlaybackCache.INSTANCE.key(spec.uri))
                .createDataSource();
        Uri segment = Uri.parse(server.url("/lib12345678/bcdn_token=BBB/vid001/720p/seg0.ts?exp=1"));
        try (DataSourceInputStream stream = new DataSourceInputStream(player, new DataSpec(segment))) {
            assertArrayEquals(server.files.get(VID + "720p/seg0.ts"), stream.readAllBytes());
        }
        assertEquals(hits, server.totalHits());
    }

    @Test
    public void openingRenditionFallsBackToTheLightestAndIsCappedAt12Mbps() throws Exception {
        prefetchOpening("/lib12345678/vid002/master.m3u8", 1);
        assertEquals(1, server.hits(VID + "720p/seg0.ts"));
        assertEquals(0, server.hits(VID + "1080p/seg0.ts"));
        reset("meter", new DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(50_000_000).build());
        prefetchOpening(VID + "master.m3u8", 1);
        assertEquals(1, server.hits(VID + "1080p/seg0.ts"));
        assertEquals(0, server.hits(VID + "2160p/video.m3u8"));
    }

    @Test
    public void bandwidthMeterLearnsFromOpeningTransfers() throws Exception {
        server.files.put(VID + "720p/seg0.ts", new byte[600 * 1024]);
        prefetchOpening(VID + "720p/video.m3u8", 1);
        assertNotEquals(2_200_000, PlaybackCache.INSTANCE.bandwidthMeter(context).getBitrateEstimate());
    }

    @Test
    public void keepSegmentsZeroStillCachesOneSegment() throws Exception {
        prefetchOpening(VID + "2160p/video.m3u8", 0);
        assertEquals(1, server.hits(VID + "2160p/seg0.ts"));
        assertEquals(0, server.hits(VID + "2160p/seg1.ts"));
    }

    @Test
    public void urlsThatAreNotHlsOrHaveNoIdAreIgnored() throws Exception {
        PlaybackCache.INSTANCE.prefetch(context, server.url(VID + "720p/seg0.ts"));
        PlaybackCache.INSTANCE.prefetch(context, server.url("/master.m3u8"));
        prefetchOpening("/master.m3u8", 3);
        assertEquals(0, server.totalHits());
    }

    @Test
    public void keyAndVideoIdIgnoreTokenAndQuery() {
        PlaybackCache cache = PlaybackCache.INSTANCE;
        assertEquals("https://cdn.test/lib/vid/720p/seg0.ts", cache.key(Uri.parse("https://cdn.test/lib/bcdn_token=x/vid/720p/seg0.ts?a=1")));
        assertEquals("vid", cache.videoId(Uri.parse("https://cdn.test/lib/bcdn_token=x/vid/720p/video.m3u8?a=b/c.m3u8")));
        assertEquals("vid", cache.videoId(Uri.parse("https://cdn.test/lib/vid/master.m3u8")));
        assertEquals("720p", cache.videoId(Uri.parse("https://cdn.test/720p/video.m3u8")));
        assertNull(cache.videoId(Uri.parse("https://cdn.test/lib/vid/seg0.ts")));
    }
}
