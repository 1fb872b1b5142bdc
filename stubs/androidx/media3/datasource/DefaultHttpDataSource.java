// Stand-in for androidx.media3: reads an http(s) URL over HttpURLConnection.
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class DefaultHttpDataSource implements DataSource {
    private final Factory settings;
    private final List<TransferListener> listeners = new ArrayList<>();
    private HttpURLConnection connection;
    private InputStream input;
    private DataSpec dataSpec;
    private Uri uri;
    private long remaining;

    private DefaultHttpDataSource(Factory settings) {
        this.settings = settings;
        if (settings.transferListener != null) {
            listeners.add(settings.transferListener);
        }
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        listeners.add(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        URL url = new URL(dataSpec.uri.toString());
        int code;
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(settings.connectTimeoutMs);
            connection.setReadTimeout(settings.readTimeoutMs);
            connection.setInstanceFollowRedirects(false);
            // No Accept-Encoding header is sent; media3 asks for identity, or gzip when allowed.
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                String end = dataSpec.length != -1 ? String.valueOf(dataSpec.position + dataSpec.length - 1) : "";
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code < 300 || code > 399 || location == null) {
                break;
            }
            connection.disconnect();
            URL next = new URL(url, location);
            if (redirects >= 20 || !next.getProtocol().equals(url.getProtocol()) && !settings.allowCrossProtocolRedirects) {
                throw new IOException("Redirect refused: " + url + " -> " + next);
            }
            url = next;
        }
        // A 416 answer fails here too, even when the position is the end of the document, which
        // media3 opens as empty.
        if (code < 200 || code > 299) {
            connection.disconnect();
            // media3 throws an InvalidResponseCodeException carrying the code and headers; here a
            // plain IOException holds the code only in its message.
            throw new IOException("HTTP " + code + " for " + url);
        }
        uri = Uri.parse(url.toString());
        input = connection.getInputStream();
        long contentLength = connection.getContentLengthLong();
        // A server that ignores the range answers 200 with the whole body: skip to the position.
        if (code == 200 && dataSpec.position > 0) {
            input.skipNBytes(dataSpec.position);
            contentLength = contentLength == -1 ? -1 : contentLength - dataSpec.position;
        }
        remaining = dataSpec.length != -1 ? dataSpec.length : contentLength;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, true);
        }
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int read = input.read(buffer, offset, remaining == -1 ? length : (int) Math.min(length, remaining));
        if (read == -1) {
            return -1;
        }
        if (remaining != -1) {
            remaining -= read;
        }
        for (TransferListener listener : listeners) {
            listener.onBytesTransferred(this, dataSpec, true, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (input != null) {
            input.close();
            input = null;
            connection.disconnect();
            for (TransferListener listener : listeners) {
                listener.onTransferEnd(this, dataSpec, true);
            }
        }
    }

    public static final class Factory implements DataSource.Factory {
        private int connectTimeoutMs = 8_000;
        private int readTimeoutMs = 8_000;
        private boolean allowCrossProtocolRedirects;
        private TransferListener transferListener;

        public Factory setConnectTimeoutMs(int connectTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Factory setReadTimeoutMs(int readTimeoutMs) {
            this.readTimeoutMs = readTimeoutMs;
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        public Factory setTransferListener(TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }

        @Override
        public DefaultHttpDataSource createDataSource() {
            return new DefaultHttpDataSource(this);
        }
    }
}
