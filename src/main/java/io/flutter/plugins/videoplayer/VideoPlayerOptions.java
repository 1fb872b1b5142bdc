/*
 * Holds two mutable player settings, mixWithOthers and backBufferDurationMs, which default to
 * false and null. The mask constructor substitutes these defaults per bit, and the copy
 * constructor duplicates both fields.
 */
package io.flutter.plugins.videoplayer;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VideoPlayerOptions {
    public boolean mixWithOthers;
    public Long backBufferDurationMs;

    public VideoPlayerOptions(boolean mixWithOthers, Long backBufferDurationMs, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces mixWithOthers to false, and bit 2 forces backBufferDurationMs to
        // null.
        this((mask & 1) != 0 ? false : mixWithOthers, (mask & 2) != 0 ? null : backBufferDurationMs);
    }

    public VideoPlayerOptions(boolean mixWithOthers, Long backBufferDurationMs) {
        this.mixWithOthers = mixWithOthers;
        this.backBufferDurationMs = backBufferDurationMs;
    }

    public VideoPlayerOptions(VideoPlayerOptions options) {
        this(options.mixWithOthers, options.backBufferDurationMs);
    }

    public VideoPlayerOptions() {
        // Mask 3 sets both bits, so the given false and null are replaced by the same defaults.
        this(false, null, 3, null);
    }
}
