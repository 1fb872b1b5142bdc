package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;

import androidx.media3.exoplayer.DefaultLoadControl;

import org.junit.Test;

public class PlayerBuffersTest {
    private static long backBufferMs(Long option) {
        return PlayerBuffers.INSTANCE.loadControl(option).getBackBufferDurationUs() / 1000;
    }

    @Test
    public void playerOptionsBuildTheLoadControl() {
        VideoPlayerOptions options = new VideoPlayerOptions(new VideoPlayerOptions(true, 3000L));
        DefaultLoadControl control = PlayerBuffers.INSTANCE.loadControl(options.backBufferDurationMs);
        assertEquals(3000, control.getBackBufferDurationUs() / 1000);
        assertEquals(12000, control.minBufferMs);
        assertEquals(30000, control.maxBufferMs);
        assertEquals(500, control.bufferForPlaybackMs);
        assertEquals(2600, control.bufferForPlaybackAfterRebufferMs);
        assertEquals(16 * 1024 * 1024, control.targetBufferBytes);
    }

    @Test
    public void backBufferDefaultsToAndIsClampedInto0To8000() {
        VideoPlayerOptions defaults = new VideoPlayerOptions();
        assertEquals(8000, backBufferMs(defaults.backBufferDurationMs));
        assertEquals(0, backBufferMs(-5L));
        assertEquals(8000, backBufferMs(Long.MAX_VALUE));
    }
}
