// Stand-in for androidx.media3: SimpleCache drops the least recently used spans beyond maxBytes.
package androidx.media3.datasource.cache;

public final class LeastRecentlyUsedCacheEvictor {
    final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
