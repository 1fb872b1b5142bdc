// Stand-in for androidx.media3: reads bytes from a source, -1 at the end of the input.
package androidx.media3.common;

import java.io.IOException;

public interface DataReader {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
