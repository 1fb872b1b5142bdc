// Stand-in for androidx.media3: parses multivariant playlists (EXT-X-STREAM-INF with BANDWIDTH and
// AVERAGE-BANDWIDTH) and media playlists (EXTINF segments with EXT-X-BYTERANGE).
package androidx.media3.exoplayer.hls.playlist;

import android.net.Uri;

import androidx.media3.common.Format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser {
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern AVERAGE_BANDWIDTH = Pattern.compile("[:,]AVERAGE-BANDWIDTH=(\\d+)");
    private static final Pattern BYTERANGE = Pattern.compile("#EXT-X-BYTERANGE:(\\d+)(?:@(\\d+))?");

    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) {
            // media3 throws UnrecognizedInputFormatException, a ParserException, here; this stub
            // throws a plain IOException.
            throw new IOException("Not an HLS playlist: " + uri);
        }
        URI base = URI.create(uri.toString());
        List<HlsMultivariantPlaylist.Variant> variants = new ArrayList<>();
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        String streamInf = null;
        long rangeLength = -1;
        long rangeOffset = 0;
        long nextOffset = 0;
        boolean media = false;
        // Tags not tested below are skipped, among them EXT-X-MEDIA, EXT-X-MAP, EXT-X-KEY and
        // EXT-X-DEFINE, which media3 parses.
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                streamInf = line;
            } else if (line.startsWith("#EXT-X-BYTERANGE")) {
                Matcher m = BYTERANGE.matcher(line);
                if (m.find()) {
                    rangeLength = Long.parseLong(m.group(1));
                    rangeOffset = m.group(2) != null ? Long.parseLong(m.group(2)) : nextOffset;
                }
            } else if (line.startsWith("#EXTINF") || line.startsWith("#EXT-X-TARGETDURATION")) {
                media = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (streamInf != null) {
                    variants.add(new HlsMultivariantPlaylist.Variant(Uri.parse(base.resolve(line).toString()),
                            new Format(number(AVERAGE_BANDWIDTH, streamInf), number(BANDWIDTH, streamInf))));
                    streamInf = null;
                } else {
                    segments.add(new HlsMediaPlaylist.Segment(line, rangeLength != -1 ? rangeOffset : 0, rangeLength));
                    nextOffset = rangeLength != -1 ? rangeOffset + rangeLength : 0;
                    rangeLength = -1;
                }
            }
        }
        if (media || variants.isEmpty()) {
            return new HlsMediaPlaylist(segments);
        }
        return new HlsMultivariantPlaylist(variants);
    }

    private static int number(Pattern pattern, String line) {
        Matcher m = pattern.matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : Format.NO_VALUE;
    }
}
