// Stand-in for androidx.media3: the load control's allocator; this stand-in allocates nothing itself.
package androidx.media3.exoplayer.upstream;

public final class DefaultAllocator {
}
