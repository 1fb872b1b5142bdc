// Stand-in for androidx.media3: an HLS playlist, either multivariant or media.
package androidx.media3.exoplayer.hls.playlist;

public abstract class HlsPlaylist {
}
