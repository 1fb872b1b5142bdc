// Stand-in for androidx.media3: the bitrates of a variant, -1 (NO_VALUE) where none is given.
package androidx.media3.common;

public final class Format {
    public static final int NO_VALUE = -1;
    public final int averageBitrate;
    /** The peak bitrate where it is given, else the average one. */
    public final int bitrate;

    public Format(int averageBitrate, int peakBitrate) {
        this.averageBitrate = averageBitrate;
        this.bitrate = peakBitrate != NO_VALUE ? peakBitrate : averageBitrate;
    }
}
