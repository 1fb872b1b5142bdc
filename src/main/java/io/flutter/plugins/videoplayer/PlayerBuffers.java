/*
 * Builds the player's load control from fixed buffer durations plus a back-buffer length taken
 * from the caller. The caller's value is clamped into 0..8000 ms. The DefaultLoadControl.assertGreaterOrEqual calls pass the same
 * numbers, each paired with a name, before the constructor receives them.
 */
package io.flutter.plugins.videoplayer;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import java.util.HashMap;

public final class PlayerBuffers {
    public static final PlayerBuffers INSTANCE = new PlayerBuffers();
    private static final int MAX_BACK_BUFFER_MS = 8000;
    private static final int TARGET_BYTES = 16777216;

    private PlayerBuffers() {
    }

    /**
     * The back buffer is worked out first. null gives 8000, and 0 or any negative gives 0. A
     * positive value is capped at 8000, so 3000 stays 3000 and 20000 becomes 8000. The cap is
     * applied on the long before the int cast, so a huge Long cannot overflow the cast.
     */
    public final DefaultLoadControl loadControl(Long backBufferDurationMs) {
        int backBufferMs;
        if (backBufferDurationMs == null) {
            backBufferMs = MAX_BACK_BUFFER_MS;
        } else {
            if (backBufferDurationMs.longValue() <= 0) {
                backBufferMs = 0;
            } else {
                backBufferMs = (int) Math.min(backBufferDurationMs.longValue(), MAX_BACK_BUFFER_MS);
            }
        }
        HashMap map = new HashMap();
        map.put(PlayerId.PRELOAD.name, 144179200);
        // Each DefaultLoadControl.assertGreaterOrEqual call names a value and a bound, either another named value or "0" with 0. The
        // numbers match the constructor arguments: 500, 2600, 12000, 30000 and backBufferMs.
        DefaultLoadControl.assertGreaterOrEqual("bufferForPlaybackMs", 500, "0", 0);
        DefaultLoadControl.assertGreaterOrEqual("bufferForPlaybackAfterRebufferMs", 2600, "0", 0);
        DefaultLoadControl.assertGreaterOrEqual("minBufferMs", 12000, "bufferForPlaybackMs", 500);
        DefaultLoadControl.assertGreaterOrEqual("minBufferMs", 12000, "bufferForPlaybackAfterRebufferMs", 2600);
        DefaultLoadControl.assertGreaterOrEqual("maxBufferMs", 30000, "minBufferMs", 12000);
        DefaultLoadControl.assertGreaterOrEqual("backBufferDurationMs", backBufferMs, "0", 0);
        // 16777216 is 16 × 1024 × 1024.
        return new DefaultLoadControl(new DefaultAllocator(), 12000, 12000, 30000, 30000, 500, 500, 2600, 2600, TARGET_BYTES, false,
                backBufferMs, map);
    }
}
