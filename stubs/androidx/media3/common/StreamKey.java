// Stand-in for androidx.media3: picks one stream (for HLS, a variant) of a group of a period.
package androidx.media3.common;

public final class StreamKey {
    public final int streamIndex;

    public StreamKey(int periodIndex, int groupIndex, int streamIndex) {
        this.streamIndex = streamIndex;
    }
}
