// A loopback HTTP server for tests serving a made-up HLS stream; token segments are ignored, hits counted.
package io.flutter.plugins.videoplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HlsServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final HttpServer server;

    public HlsServer() throws IOException {
        String v = "/lib12345678/vid001/";
        put(v + "master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1500000,AVERAGE-BANDWIDTH=1400000\n720p/video.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=5000000\n1080p/video.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=15000000\n2160p/video.m3u8\n");
        put("/lib12345678/vid002/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=5000000\n../vid001/1080p/video.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000\n../vid001/720p/video.m3u8\n");
        for (String variant : new String[]{"720p", "1080p", "2160p"}) {
            put(v + variant + "/video.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n"
                    + "#EXTINF:2.0,\nseg2.ts\n#EXT-X-ENDLIST\n");
            for (int i = 0; i < 3; i++) {
                byte[] segment = new byte[1000];
                Arrays.fill(segment, (byte) (variant.length() * 10 + i));
                files.put(v + variant + "/seg" + i + ".ts", segment);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceAll("/bcdn_token=[^/]+", "");
            hits.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public int totalHits() {
        return hits.values().stream().mapToInt(Integer::intValue).sum();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
