// Stand-in for androidx.media3: a URI and the range of it to read (length -1: to the end).
package androidx.media3.datasource;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, 0, -1);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }

    /**
     * Copies only uri, position and length; media3's builder also carries key, flags and headers.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private Uri uri;
        private final long position;
        private final long length;

        private Builder(DataSpec dataSpec) {
            uri = dataSpec.uri;
            position = dataSpec.position;
            length = dataSpec.length;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public DataSpec build() {
            return new DataSpec(uri, position, length);
        }
    }
}
