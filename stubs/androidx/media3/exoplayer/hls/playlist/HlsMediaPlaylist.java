// Stand-in for androidx.media3: an HLS media playlist and its segments.
package androidx.media3.exoplayer.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {
    public final List<Segment> segments;

    public HlsMediaPlaylist(List<Segment> segments) {
        this.segments = segments;
    }

    public static final class Segment {
        /** The segment URL as the playlist writes it, relative or absolute. */
        public final String url;
        public final long byteRangeOffset;
        /** -1 when the segment is the whole resource. */
        public final long byteRangeLength;

        public Segment(String url, long byteRangeOffset, long byteRangeLength) {
            this.url = url;
            this.byteRangeOffset = byteRangeOffset;
            this.byteRangeLength = byteRangeLength;
        }
    }
}
