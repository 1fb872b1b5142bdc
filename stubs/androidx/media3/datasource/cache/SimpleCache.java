// Stand-in for androidx.media3: a cache kept in files under one folder, so it outlives the instance.
// Each key has a folder holding the "key", spans named "<position>.span" and, once known, its total "length".
package androidx.media3.datasource.cache;

import androidx.media3.database.StandaloneDatabaseProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class SimpleCache {
    private final File dir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor, StandaloneDatabaseProvider databaseProvider) {
        this.dir = dir;
        this.evictor = evictor;
        dir.mkdirs();
    }

    /** Returns how many bytes from position on are cached without a gap, up to length (-1: no limit). */
    public synchronized long getCachedBytes(String key, long position, long length) {
        long end = position;
        for (File span = span(key, end); span != null && (length == -1 || end < position + length); span = span(key, end)) {
            end = start(span) + span.length();
        }
        return length == -1 ? end - position : Math.min(end - position, length);
    }

    /** The span that holds position and reaches furthest past it, or null. */
    synchronized File span(String key, long position) {
        File best = null;
        File[] files = keyDir(key).listFiles((d, name) -> name.endsWith(".span"));
        for (File file : files == null ? new File[0] : files) {
            long start = start(file);
            if (start <= position && position < start + file.length()
                    && (best == null || start + file.length() > start(best) + best.length())) {
                best = file;
            }
        }
        return best;
    }

    static long start(File span) {
        return Long.parseLong(span.getName().substring(0, span.getName().length() - ".span".length()));
    }

    synchronized File startFile(String key) throws IOException {
        File keyDir = keyDir(key);
        keyDir.mkdirs();
        Files.writeString(new File(keyDir, "key").toPath(), key, StandardCharsets.UTF_8);
        return File.createTempFile("write", ".tmp", keyDir);
    }

    /** Keeps a written file as the span at position unless a span there already holds as much. */
    synchronized void commit(String key, long position, File written) {
        File span = new File(keyDir(key), position + ".span");
        if (written.length() > span.length() && written.renameTo(span)) {
            evict();
            return;
        }
        written.delete();
    }

    /** Deletes the least recently used spans while all of them exceed maxBytes. */
    private void evict() {
        List<File> spans = new ArrayList<>();
        for (File keyDir : dir.listFiles(File::isDirectory)) {
            spans.addAll(List.of(keyDir.listFiles((d, name) -> name.endsWith(".span"))));
        }
        spans.sort(Comparator.comparingLong(File::lastModified));
        long size = spans.stream().mapToLong(File::length).sum();
        for (int i = 0; size > evictor.maxBytes; i++) {
            size -= spans.get(i).length();
            spans.get(i).delete();
        }
    }

    /** The total length of the key's data, or -1 when it is not known yet. */
    synchronized long getContentLength(String key) {
        try {
            return Long.parseLong(Files.readString(new File(keyDir(key), "length").toPath()).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    synchronized void setContentLength(String key, long length) throws IOException {
        keyDir(key).mkdirs();
        Files.writeString(new File(keyDir(key), "length").toPath(), Long.toString(length), StandardCharsets.UTF_8);
    }

    private File keyDir(String key) {
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
