package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {
    private static final String URL = "https://cdn.test/lib12345678/bcdn_token=OLD/vid001/720p/video.m3u8";
    private static final String NEW_TOKEN = "/bcdn_token=FRESH0123456";

    @Rule
    public TemporaryFolder tokenDir = new TemporaryFolder();

    /** A source that records what it was opened on and answers with its own byte. */
    private static final class Recorder implements DataSource {
        final byte value;
        Uri opened;
        boolean closed;

        Recorder(int value) {
            this.value = (byte) value;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
        }

        @Override
        public long open(DataSpec dataSpec) {
            opened = dataSpec.uri;
            return 1;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            buffer[offset] = value;
            return 1;
        }

        @Override
        public Uri getUri() {
            return opened;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private File tokenFile(String name, String text) throws Exception {
        File file = new File(tokenDir.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    private String openedOn(String url) throws Exception {
        Recorder http = new Recorder(1);
        new RefreshingHttpDataSource(http, tokenDir.getRoot()).open(new DataSpec(Uri.parse(url)));
        return http.opened.toString();
    }

    private String openedOnWorker(Callable<?> meanwhile) throws Exception {
        Future<String> opened = Executors.newSingleThreadExecutor().submit(() -> openedOn(URL));
        Thread.sleep(200);
        meanwhile.call();
        return opened.get();
    }

    @Test
    public void openSwapsInTheStoredToken() throws Exception {
        tokenFile("lib12345678.txt", "token:" + NEW_TOKEN);
        Recorder http = new Recorder(1);
        RefreshingHttpDataSource source = new RefreshingHttpDataSource(http, tokenDir.getRoot());
        source.open(new DataSpec(Uri.parse(URL)));
        assertEquals(URL.replace("/bcdn_token=OLD", NEW_TOKEN), http.opened.toString());
        byte[] buffer = new byte[1];
        assertEquals(1, source.read(buffer, 0, 1));
        source.close();
        assertTrue(http.closed);
    }

    @Test
    public void tokenFilesOutside16To4096BytesAreNotRead() throws Exception {
        tokenFile("lib12345678.txt", "/bcdn_token=abc");
        assertEquals(URL, openedOn(URL));
        tokenFile("lib12345678.txt", " ".repeat(4097 - NEW_TOKEN.length()) + NEW_TOKEN);
        assertEquals(URL, openedOn(URL));
        tokenFile("lib12345678.txt", " ".repeat(4096 - NEW_TOKEN.length()) + NEW_TOKEN);
        assertEquals(URL.replace("/bcdn_token=OLD", NEW_TOKEN), openedOn(URL));
    }

    @Test
    public void holdFileWaitEndsWhenTheTokenComesOrTheHoldGoes() throws Exception {
        File hold = tokenFile("lib12345678.hold", "");
        // The test thread is the main looper's: no wait there.
        assertEquals(URL, openedOn(URL));
        assertEquals(URL.replace("/bcdn_token=OLD", NEW_TOKEN), openedOnWorker(() -> tokenFile("lib12345678.txt", NEW_TOKEN)));
        new File(tokenDir.getRoot(), "lib12345678.txt").delete();
        assertEquals(URL, openedOnWorker(hold::delete));
    }

    @Test
    public void opensAreRoutedBySchemeUntilClose() throws Exception {
        Recorder local = new Recorder(1);
        Recorder http = new Recorder(2);
        SchemeRoutingDataSource source = new SchemeRoutingDataSource(local, http);
        byte[] buffer = new byte[1];
        source.open(new DataSpec(Uri.parse("HTTPS://cdn.test/a.ts")));
        source.read(buffer, 0, 1);
        assertEquals(2, buffer[0]);
        assertNull(local.opened);
        source.open(new DataSpec(Uri.parse("file:///sdcard/c.ts")));
        assertSame(local.opened, source.getUri());
        source.open(new DataSpec(Uri.parse("/sdcard/d.ts")));
        assertEquals("/sdcard/d.ts", source.getUri().toString());
        source.close();
        assertTrue(local.closed);
        assertEquals(-1, source.read(buffer, 0, 1));
        assertNull(source.getUri());
    }
}
