// Stand-in for androidx.media3: a multivariant (master) HLS playlist and its variants.
package androidx.media3.exoplayer.hls.playlist;

import android.net.Uri;

import androidx.media3.common.Format;

import java.util.List;

public final class HlsMultivariantPlaylist extends HlsPlaylist {
    public final List<Variant> variants;

    public HlsMultivariantPlaylist(List<Variant> variants) {
        this.variants = variants;
    }

    public static final class Variant {
        /** The variant's playlist URL, resolved against the multivariant playlist's. */
        public final Uri url;
        public final Format format;

        public Variant(Uri url, Format format) {
            this.url = url;
            this.format = format;
        }
    }
}
