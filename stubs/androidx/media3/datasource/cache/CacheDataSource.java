// Stand-in for androidx.media3: reads a range from a SimpleCache when the cache holds all of it and
// otherwise from upstream, storing what it reads upstream under the key that the key factory gives.
package androidx.media3.datasource.cache;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private final SimpleCache cache;
    private final DataSource upstream;
    private final CacheKeyFactory keyFactory;
    private final int flags;
    private boolean ignoreCache;
    private Uri uri;
    private String key;
    private long start;
    private long position;
    private long remaining;
    private RandomAccessFile cached;
    private boolean upstreamOpen;
    private File written;
    private OutputStream writer;

    private CacheDataSource(Factory factory) {
        cache = factory.cache;
        upstream = factory.upstreamFactory.createDataSource();
        keyFactory = factory.keyFactory;
        flags = factory.flags;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Cache reads are never reported; media3 also tells the listener of them as non-network
        // transfers.
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = keyFactory != null ? keyFactory.buildCacheKey(dataSpec) : uri.toString();
        start = position = dataSpec.position;
        remaining = dataSpec.length;
        if (!ignoreCache) {
            try {
                long contentLength = cache.getContentLength(key);
                if (remaining == -1 && contentLength != -1) {
                    remaining = contentLength - position;
                }
                File span = cache.span(key, position);
                // The cache is used only when one span covers the whole range; media3 reads cached
                // spans in turn and fetches only the gaps upstream.
                if (remaining != -1 && span != null && SimpleCache.start(span) + span.length() >= position + remaining) {
                    cached = new RandomAccessFile(span, "r");
                    cached.seek(position - SimpleCache.start(span));
                    span.setLastModified(System.currentTimeMillis());
                    return remaining;
                }
            } catch (IOException e) {
                onCacheError(e);
            }
        }
        remaining = upstream.open(new DataSpec(uri, position, remaining));
        upstreamOpen = true;
        if (!ignoreCache) {
            try {
                if (dataSpec.length == -1 && remaining != -1) {
                    cache.setContentLength(key, position + remaining);
                }
                // No lock is taken on the range, so concurrent readers each fetch it upstream and
                // write their own file; media3 lets one writer hold a range.
                written = cache.startFile(key);
                writer = new FileOutputStream(written);
            } catch (IOException e) {
                onCacheError(e);
            }
        }
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int want = remaining == -1 ? length : (int) Math.min(length, remaining);
        int read;
        if (cached != null) {
            read = cached.read(buffer, offset, want);
        } else {
            read = upstream.read(buffer, offset, want);
            try {
                if (read == -1 && writer != null) {
                    cache.setContentLength(key, position);
                } else if (writer != null) {
                    writer.write(buffer, offset, read);
                }
            } catch (IOException e) {
                onCacheError(e);
            }
        }
        if (read == -1) {
            remaining = 0;
            return -1;
        }
        position += read;
        if (remaining != -1) {
            remaining -= read;
        }
        return read;
    }

    /** Rethrows e unless FLAG_IGNORE_CACHE_ON_ERROR lets reads go on upstream only, dropping a partial file. */
    private void onCacheError(IOException e) throws IOException {
        if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
            throw e;
        }
        ignoreCache = true;
        try (RandomAccessFile c = cached; OutputStream w = writer) {
            if (written != null) {
                written.delete();
            }
        } catch (IOException ignored) {
        }
        cached = null;
        writer = null;
        written = null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cached != null) {
                cached.close();
            }
            if (writer != null) {
                writer.close();
                // Written bytes join the cache only on close; media3's sink commits each filled
                // fragment while writing.
                cache.commit(key, start, written);
            }
        } finally {
            cached = null;
            writer = null;
            written = null;
            uri = null;
            if (upstreamOpen) {
                upstreamOpen = false;
                upstream.close();
            }
        }
    }

    public static final class Factory implements DataSource.Factory {
        private SimpleCache cache;
        private DataSource.Factory upstreamFactory;
        private CacheKeyFactory keyFactory;
        private int flags;

        public Factory setCache(SimpleCache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        public Factory setCacheKeyFactory(CacheKeyFactory keyFactory) {
            this.keyFactory = keyFactory;
            return this;
        }

        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(this);
        }
    }
}
