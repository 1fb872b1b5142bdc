// Stand-in for androidx.media3: a source of bytes that is opened on a DataSpec, read and closed.
package androidx.media3.datasource;

import android.net.Uri;

import androidx.media3.common.DataReader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface DataSource extends DataReader {
    void addTransferListener(TransferListener transferListener);

    /** Returns the number of bytes that can be read, or -1 when that is unknown. */
    long open(DataSpec dataSpec) throws IOException;

    Uri getUri();

    default Map<String, List<String>> getResponseHeaders() {
        return Map.of();
    }

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
