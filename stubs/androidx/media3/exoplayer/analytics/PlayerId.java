// Stand-in for androidx.media3: the name of a player, such as the one that preloads.
package androidx.media3.exoplayer.analytics;

public final class PlayerId {
    public static final PlayerId PRELOAD = new PlayerId("preload");
    public final String name;

    public PlayerId(String name) {
        this.name = name;
    }
}
