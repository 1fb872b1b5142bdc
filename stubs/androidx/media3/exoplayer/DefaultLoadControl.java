// Stand-in for androidx.media3: holds the buffer values that the player reads.
package androidx.media3.exoplayer;

import androidx.media3.exoplayer.upstream.DefaultAllocator;

import java.util.Map;

public final class DefaultLoadControl {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int targetBufferBytes;
    public final int backBufferDurationMs;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int minBufferMsForLocalPlayback,
            int maxBufferMs, int maxBufferMsForLocalPlayback, int bufferForPlaybackMs,
            int bufferForPlaybackMsForLocalPlayback, int bufferForPlaybackAfterRebufferMs,
            int bufferForPlaybackAfterRebufferMsForLocalPlayback, int targetBufferBytes,
            boolean prioritizeTimeOverSizeThresholds, int backBufferDurationMs,
            Map<String, Integer> playerTargetBufferBytes) {
        // Values are stored unchecked, and the allocator, local-playback values, size priority
        // flag and per-player targets are dropped; media3 checks and uses them.
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.targetBufferBytes = targetBufferBytes;
        this.backBufferDurationMs = backBufferDurationMs;
    }

    /** Throws IllegalArgumentException unless value is at least bound. */
    public static void assertGreaterOrEqual(String name, int value, String boundName, int bound) {
        if (value < bound) {
            throw new IllegalArgumentException(name + " cannot be less than " + boundName);
        }
    }

    public long getBackBufferDurationUs() {
        return backBufferDurationMs * 1000L;
    }
}
