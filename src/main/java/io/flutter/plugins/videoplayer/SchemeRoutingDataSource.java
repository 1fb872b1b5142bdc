/*
 * Routes each open to one of two DataSources by URI scheme. http and https go to cachedHttpSource,
 * and any other scheme goes to localSource. The chosen source is remembered in active, and read,
 * getUri, getResponseHeaders and close use it until close clears it. Listeners are added to both
 * sources, so transfers report whichever one is picked.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

final class SchemeRoutingDataSource implements DataSource {
    /**
     * Null before the first open and after close; read then returns -1, getUri null and
     * getResponseHeaders an empty map.
     */
    private DataSource active;
    private final DataSource cachedHttpSource;
    private final DataSource localSource;

    public SchemeRoutingDataSource(DataSource localSource, DataSource cachedHttpSource) {
        localSource.getClass();
        cachedHttpSource.getClass();
        this.localSource = localSource;
        this.cachedHttpSource = cachedHttpSource;
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        listener.getClass();
        this.localSource.addTransferListener(listener);
        this.cachedHttpSource.addTransferListener(listener);
    }

    @Override
    public void close() throws IOException {
        // The finally clause clears active even when the source's close throws, so a failed close
        // never leaves a stale source behind.
        try {
            DataSource source = this.active;
            if (source != null) {
                source.close();
            }
        } finally {
            this.active = null;
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        DataSource source = this.active;
        if (source != null) {
            Map<String, List<String>> responseHeaders = source.getResponseHeaders();
            return responseHeaders == null ? MapsKt.emptyMap() : responseHeaders;
        }
        return MapsKt.emptyMap();
    }

    @Override
    public Uri getUri() {
        DataSource source = this.active;
        if (source != null) {
            return source.getUri();
        }
        return null;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String lowerCase;
        dataSpec.getClass();
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme != null) {
            // Lower-casing with Locale.ROOT makes "HTTPS" route to the cached source under any
            // default locale. A URI with no scheme, such as a bare path, gets null and goes local.
            Locale locale = Locale.ROOT;
            lowerCase = scheme.toLowerCase(locale);
            lowerCase.getClass();
        } else {
            lowerCase = null;
        }
        // Only http(s) goes through the cached source; everything else is read locally.
        if (!Intrinsics.areEqual(lowerCase, "http") && !Intrinsics.areEqual(lowerCase, "https")) {
            this.active = this.localSource;
        } else {
            this.active = this.cachedHttpSource;
        }
        DataSource source = this.active;
        return source.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        buffer.getClass();
        DataSource source = this.active;
        if (source == null) {
            return -1;
        }
        return source.read(buffer, offset, length);
    }
}
