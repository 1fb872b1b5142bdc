/*
 * Wraps another up source and, on open, swaps the "/bcdn_token=…" path segment of a requested URL
 * for one stored on disk. The stored token is keyed by the first path segment, the library id, and
 * read from "<id>.txt" in tokenDir. If a "<id>.hold" file exists, resolveToken polls the text file
 * until it has a token, the hold disappears or WAIT_MS runs out. Every other method passes
 * straight through to the delegate.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import unnamed.c10;
import unnamed.da;
import unnamed.e41;
import unnamed.f5;
import unnamed.gn1;
import unnamed.i41;
import unnamed.io1;
import unnamed.kg0;
import unnamed.nd0;
import unnamed.oi1;
import unnamed.r41;
import unnamed.sd;
import unnamed.tk;
import unnamed.up;
import unnamed.xp;
import unnamed.yp;
import unnamed.zr;

public final class RefreshingHttpDataSource implements up {
    private final up delegate;

    @Deprecated
    public static final long WAIT_MS = 12000;
    private final File tokenDir;
    private static final Companion Companion = new Companion(null);
    /**
     * Matches a whole token segment including its leading slash. A match found by readToken can
     * therefore replace a matched segment as a unit.
     */
    private static final r41 TOKEN = new r41("/bcdn_token=[^/]+");
    /**
     * A library id is 8 to 80 characters drawn from ASCII letters, digits, "_" and "-".
     */
    private static final r41 ID = new r41("^[A-Za-z0-9_-]{8,80}$");

    public RefreshingHttpDataSource(up delegate, File tokenDir) {
        delegate.getClass();
        tokenDir.getClass();
        this.delegate = delegate;
        this.tokenDir = tokenDir;
    }

    private final String libraryId(String url) {
        r41 tokenPattern = TOKEN;
        url.getClass();
        String withoutToken = tokenPattern.s.matcher(url).replaceAll("");
        withoutToken.getClass();
        String encodedPath = Uri.parse(withoutToken).getEncodedPath();
        if (encodedPath == null) {
            return null;
        }
        // The first non-empty path segment is the library id.
        Iterator it = oi1.T(encodedPath, new String[]{"/"}).iterator();
        String segment = null;
        while (it.hasNext()) {
            String part = (String) it.next();
            if (part.length() > 0) {
                segment = part;
                break;
            }
        }
        if (segment == null) {
            return null;
        }
        return ID.s.matcher(segment).matches() ? segment : null;
    }

    private final String readToken(File f) {
        da match;
        // Only regular files of 16 to 4096 bytes inclusive are read. Anything else, or any
        // exception while reading, counts as no token.
        if (!f.isFile() || 16 > f.length() || f.length() >= 4097) {
            return null;
        }
        String str;
        try {
            str = kg0.M(f);
        } catch (Exception e) {
            return null;
        }
        r41 tokenPattern = TOKEN;
        tokenPattern.getClass();
        Matcher matcher = tokenPattern.s.matcher(str);
        matcher.getClass();
        if (!matcher.find(0)) {
            match = null;
        } else {
            match = new da(matcher, str);
        }
        if (match != null) {
            // The first TOKEN match is returned whole, slash and prefix included, not just the
            // value after "=".
            String token = ((Matcher) match.t).group();
            token.getClass();
            return token;
        }
        return null;
    }

    /**
     * The order is fixed: a token already on disk wins, and without a hold file there is nothing
     * to wait for. The main-thread check keeps the 30 ms polling loop off the UI looper. Once the
     * hold file is gone or the thread is interrupted, the text file is read one last time. A
     * timeout logs through i41.j and yields null.
     */
    private final String resolveToken(String id) {
        File file = new File(this.tokenDir, id + ".txt");
        File holdFile = new File(this.tokenDir, id + ".hold");
        String token = readToken(file);
        if (token != null) {
            return token;
        }
        if (!holdFile.exists()) {
            return null;
        }
        // A hold file means a token is on its way; wait for it, but never on the main thread.
        if (kg0.a(Looper.myLooper(), Looper.getMainLooper())) {
            return null;
        }
        long deadline = SystemClock.elapsedRealtime() + WAIT_MS;
        while (SystemClock.elapsedRealtime() < deadline) {
            String freshToken = readToken(file);
            if (freshToken != null) {
                return freshToken;
            }
            if (!holdFile.exists()) {
                return readToken(file);
            }
            try {
                Thread.sleep(30L);
            } catch (InterruptedException unused) {
                return readToken(file);
            }
        }
        i41.j("playback token unavailable");
        return null;
    }

    // Replaces the token segment of the URL with the one stored for its library, if any.
    private final Uri rewrite(Uri requested) {
        String string = requested.toString();
        string.getClass();
        // Only URLs that already contain a token marker are touched. A failed lookup at any step
        // returns requested unchanged.
        if (!oi1.O(string, "/bcdn_token=")) {
            return requested;
        }
        String id = libraryId(string);
        if (id == null) {
            return requested;
        }
        String token = resolveToken(id);
        if (token == null) {
            return requested;
        }
        r41 tokenPattern = TOKEN;
        tokenPattern.getClass();
        // Only the first token segment is replaced, even though libraryId stripped every one of
        // them.
        String rewritten = tokenPattern.s.matcher(string).replaceFirst(token);
        rewritten.getClass();
        // An identical result returns the original Uri object instead of a freshly parsed copy.
        if (rewritten.equals(string)) {
            return requested;
        }
        Uri uri = Uri.parse(rewritten);
        uri.getClass();
        return uri;
    }

    @Override
    public void addTransferListener(gn1 listener) {
        listener.getClass();
        this.delegate.addTransferListener(listener);
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> responseHeaders = this.delegate.getResponseHeaders();
        responseHeaders.getClass();
        return responseHeaders;
    }

    @Override
    public Uri getUri() {
        return this.delegate.getUri();
    }

    /**
     * The delegate receives a spec built from dataSpec whose uri is the rewrite result. Because
     * rewrite can wait up to WAIT_MS, open can block that long on a non-main thread.
     */
    @Override
    public long open(yp dataSpec) {
        dataSpec.getClass();
        up source = this.delegate;
        xp builder = dataSpec.a();
        Uri uri = dataSpec.a;
        uri.getClass();
        builder.a = rewrite(uri);
        return source.open(builder.a());
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws c10, e41, f5, io1, nd0, sd, tk {
        buffer.getClass();
        return this.delegate.read(buffer, offset, length);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(zr marker) {
            this();
        }

        public final r41 getID() {
            return RefreshingHttpDataSource.ID;
        }

        public final r41 getTOKEN() {
            return RefreshingHttpDataSource.TOKEN;
        }
    }
}
