// Stand-in for androidx.media3: downloads an HLS item (its playlists, the variants that its stream
// keys choose, or all of them, and every segment) through a cache data source factory.
package androidx.media3.exoplayer.hls.offline;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.StreamKey;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class HlsDownloader {
    private final MediaItem mediaItem;
    private final CacheDataSource.Factory factory;

    public HlsDownloader(MediaItem mediaItem, CacheDataSource.Factory factory) {
        this.mediaItem = mediaItem;
        this.factory = factory;
    }

    /**
     * The listener is ignored; media3 reports downloaded bytes and percentage through it.
     */
    public void download(ProgressListener progressListener) throws IOException {
        HlsPlaylist playlist = load(mediaItem.uri);
        List<Uri> mediaUris = new ArrayList<>();
        if (playlist instanceof HlsMultivariantPlaylist) {
            List<HlsMultivariantPlaylist.Variant> variants = ((HlsMultivariantPlaylist) playlist).variants;
            if (mediaItem.streamKeys.isEmpty()) {
                variants.forEach(variant -> mediaUris.add(variant.url));
            }
            for (StreamKey streamKey : mediaItem.streamKeys) {
                // Each key picks a variant by streamIndex alone; media3 also reads groupIndex to
                // select audio and subtitle renditions.
                mediaUris.add(variants.get(streamKey.streamIndex).url);
            }
        } else {
            mediaUris.add(mediaItem.uri);
        }
        byte[] buffer = new byte[32 * 1024];
        for (Uri mediaUri : mediaUris) {
            HlsPlaylist media = mediaUri.equals(mediaItem.uri) ? playlist : load(mediaUri);
            if (!(media instanceof HlsMediaPlaylist)) {
                continue;
            }
            URI base = URI.create(mediaUri.toString());
            // Only media segments are fetched; media3 also downloads init segments and encryption
            // keys.
            for (HlsMediaPlaylist.Segment segment : ((HlsMediaPlaylist) media).segments) {
                Uri segmentUri = Uri.parse(base.resolve(segment.url).toString());
                DataSpec spec = new DataSpec(segmentUri, segment.byteRangeOffset, segment.byteRangeLength);
                try (DataSourceInputStream stream = new DataSourceInputStream(factory.createDataSource(), spec)) {
                    while (stream.read(buffer, 0, buffer.length) != -1) {
                        // Reading to the end stores the segment in the cache.
                    }
                }
            }
        }
    }

    private HlsPlaylist load(Uri uri) throws IOException {
        DataSource dataSource = factory.createDataSource();
        try (DataSourceInputStream stream = new DataSourceInputStream(dataSource, new DataSpec(uri))) {
            stream.open();
            return new HlsPlaylistParser().parse(uri, stream);
        }
    }

    /** Told of download progress; PlaybackCache passes none. */
    public interface ProgressListener {
    }
}
