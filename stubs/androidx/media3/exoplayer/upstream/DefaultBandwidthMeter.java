// Stand-in for androidx.media3: estimates bandwidth from the network transfers it is told of,
// giving the initial estimate until it has measured 2 s or 512 KiB of them.
package androidx.media3.exoplayer.upstream;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

public final class DefaultBandwidthMeter implements TransferListener {
    private final long initialBitrateEstimate;
    private int streamCount;
    private long startNs;
    private long bytes;
    private long totalBytes;
    private long totalNs;

    private DefaultBandwidthMeter(long initialBitrateEstimate) {
        this.initialBitrateEstimate = initialBitrateEstimate;
    }

    public synchronized long getBitrateEstimate() {
        // A whole-run average; media3 takes a weighted median of recent samples.
        return totalNs < 2_000_000_000L && totalBytes < 512 * 1024 ? initialBitrateEstimate : totalBytes * 8_000_000_000L / Math.max(totalNs, 1);
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (isNetwork && streamCount++ == 0) {
            startNs = System.nanoTime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (isNetwork) {
            bytes += bytesTransferred;
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork || streamCount == 0) {
            return;
        }
        long nowNs = System.nanoTime();
        totalNs += nowNs - startNs;
        totalBytes += bytes;
        bytes = 0;
        startNs = nowNs;
        streamCount--;
    }

    public static final class Builder {
        private long initialBitrateEstimate = 1_000_000;

        /**
         * Ignores the context, so the estimate defaults to 1,000,000 bit/s; media3 picks one by
         * country and network type.
         */
        public Builder(Context context) {
        }

        public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(initialBitrateEstimate);
        }
    }
}
