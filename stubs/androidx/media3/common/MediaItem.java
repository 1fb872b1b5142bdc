// Stand-in for androidx.media3: what to play or download, and which of its streams.
package androidx.media3.common;

import android.net.Uri;

import java.util.List;

public final class MediaItem {
    public final Uri uri;
    public final List<StreamKey> streamKeys;

    private MediaItem(Uri uri, List<StreamKey> streamKeys) {
        this.uri = uri;
        this.streamKeys = streamKeys;
    }

    public static final class Builder {
        private Uri uri;
        private List<StreamKey> streamKeys = List.of();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys == null ? List.of() : streamKeys;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, streamKeys);
        }
    }
}
