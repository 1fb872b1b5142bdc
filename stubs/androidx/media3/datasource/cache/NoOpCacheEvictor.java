// Stand-in for androidx.media3: an evictor that never removes cached data.
package androidx.media3.datasource.cache;

public final class NoOpCacheEvictor {
}
