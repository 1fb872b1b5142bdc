/*
 * Wraps a media3 DataSource and, on open, swaps the "/bcdn_token=…" path segment of a requested URL
 * for one stored on disk. The stored token is keyed by the first path segment, the library id, and
 * read from "<id>.txt" in tokenDir. If a "<id>.hold" file exists, resolveToken polls the text file
 * until it has a token, the hold disappears or WAIT_MS runs out. Every other method passes
 * straight through to the delegate.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class RefreshingHttpDataSource implements DataSource {
    private final DataSource delegate;

    @Deprecated
    public static final long WAIT_MS = 12000;
    private final File tokenDir;
    private static final Companion Companion = new Companion(null);
    /**
     * Matches a whole token segment including its leading slash. A match found by readToken can
     * therefore replace a matched segment as a unit.
     */
    private static final Regex TOKEN = new Regex("/bcdn_token=[^/]+");
    /**
     * A library id is 8 to 80 characters drawn from ASCII letters, digits, "_" and "-".
     */
    private static final Regex ID = new Regex("^[A-Za-z0-9_-]{8,80}$");

    public RefreshingHttpDataSource(DataSource delegate, File tokenDir) {
        delegate.getClass();
        tokenDir.getClass();
        this.delegate = delegate;
        this.tokenDir = tokenDir;
    }

    private final String libraryId(String url) {
        url.getClass();
        String withoutToken = TOKEN.toPattern().matcher(url).replaceAll("");
        String encodedPath = Uri.parse(withoutToken).getEncodedPath();
        if (encodedPath == null) {
            return null;
        }
        // The first non-empty path segment is the library id.
        Iterator it = StringsKt.split(encodedPath, new String[]{"/"}, false, 0).iterator();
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
        return ID.toPattern().matcher(segment).matches() ? segment : null;
    }

    private final String readToken(File f) {
        Matcher match;
        // Only regular files of 16 to 4096 bytes inclusive are read. Anything else, or any
        // exception while reading, counts as no token.
        if (!f.isFile() || 16 > f.length() || f.length() >= 4097) {
            return null;
        }
        String text;
        try {
            text = FilesKt.readText(f, Charsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        Matcher matcher = TOKEN.toPattern().matcher(text);
        if (!matcher.find(0)) {
            match = null;
        } else {
            match = matcher;
        }
        if (match != null) {
            // The first TOKEN match is returned whole, slash and prefix included, not just the
            // value after "=".
            String token = match.group();
            return token;
        }
        return null;
    }

    /**
     * The order is fixed: a token already on disk wins, and without a hold file there is nothing
     * to wait for. The main-thread check keeps the 30 ms polling loop off the UI looper. Once the
     * hold file is gone or the thread is interrupted, the text file is read one last time. A
     * timeout logs through Log.w and yields null.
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
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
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
                Thread.currentThread().interrupt();
                return readToken(file);
            }
        }
        Log.w("RefreshingHttpDataSource", "playback token unavailable");
        return null;
    }

    // Replaces the token segment of the URL with the one stored for its library, if any.
    private final Uri rewrite(Uri requested) {
        String string = requested.toString();
        // Only URLs that already contain a token marker are touched. A failed lookup at any step
        // returns requested unchanged.
        if (!StringsKt.contains(string, "/bcdn_token=", false)) {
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
        // Only the first token segment is replaced, even though libraryId stripped every one of
        // them.
        String rewritten = TOKEN.toPattern().matcher(string).replaceFirst(token);
        // An identical result returns the original Uri object instead of a freshly parsed copy.
        if (rewritten.equals(string)) {
            return requested;
        }
        Uri uri = Uri.parse(rewritten);
        return uri;
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        listener.getClass();
        this.delegate.addTransferListener(listener);
    }

    @Override
    public void close() throws IOException {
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
    public long open(DataSpec dataSpec) throws IOException {
        dataSpec.getClass();
        DataSource source = this.delegate;
        DataSpec.Builder builder = dataSpec.buildUpon();
        Uri uri = dataSpec.uri;
        uri.getClass();
        builder.setUri(rewrite(uri));
        return source.open(builder.build());
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        buffer.getClass();
        return this.delegate.read(buffer, offset, length);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Regex getID() {
            return RefreshingHttpDataSource.ID;
        }

        public final Regex getTOKEN() {
            return RefreshingHttpDataSource.TOKEN;
        }
    }
}
