// Stand-in for androidx.media3: names the cache entry that a DataSpec reads and writes.
package androidx.media3.datasource.cache;

import androidx.media3.datasource.DataSpec;

public interface CacheKeyFactory {
    String buildCacheKey(DataSpec dataSpec);
}
