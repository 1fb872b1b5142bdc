/*
 * Routes each open to one of two up sources by URI scheme. http and https go to cachedHttpSource,
 * and any other scheme goes to localSource. The chosen source is remembered in active, and read,
 * getUri, getResponseHeaders and close use it until close clears it. Listeners are added to both
 * sources, so transfers report whichever one is picked.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.c10;
import unnamed.e41;
import unnamed.f5;
import unnamed.gn1;
import unnamed.io1;
import unnamed.kg0;
import unnamed.nd0;
import unnamed.rp;
import unnamed.sd;
import unnamed.tk;
import unnamed.up;
import unnamed.vx;
import unnamed.yp;

final class SchemeRoutingDataSource implements up {
    /**
     * Null before the first open and after close; read then returns -1, getUri null and
     * getResponseHeaders vx.s.
     */
    private up active;
    private final up cachedHttpSource;
    private final up localSource;

    public SchemeRoutingDataSource(up localSource, up cachedHttpSource) {
        localSource.getClass();
        cachedHttpSource.getClass();
        this.localSource = localSource;
        this.cachedHttpSource = cachedHttpSource;
    }

    @Override
    public void addTransferListener(gn1 listener) {
        listener.getClass();
        this.localSource.addTransferListener(listener);
        this.cachedHttpSource.addTransferListener(listener);
    }

    @Override
    public void close() {
        // The finally clause clears active even when the source's close throws, so a failed close
        // never leaves a stale source behind.
        try {
            up source = this.active;
            if (source != null) {
                source.close();
            }
        } finally {
            this.active = null;
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        up source = this.active;
        if (source != null) {
            Map<String, List<String>> responseHeaders = source.getResponseHeaders();
            return responseHeaders == null ? vx.s : responseHeaders;
        }
        return vx.s;
    }

    @Override
    public Uri getUri() {
        up source = this.active;
        if (source != null) {
            return source.getUri();
        }
        return null;
    }

    @Override
    public long open(yp dataSpec) {
        String lowerCase;
        dataSpec.getClass();
        Uri uri = dataSpec.a;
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
        if (!kg0.a(lowerCase, "http") && !kg0.a(lowerCase, "https")) {
            this.active = this.localSource;
        } else {
            this.active = this.cachedHttpSource;
        }
        up source = this.active;
        return source.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws c10, e41, f5, io1, nd0, sd, tk {
        buffer.getClass();
        rp source = this.active;
        if (source == null) {
            return -1;
        }
        return source.read(buffer, offset, length);
    }
}
