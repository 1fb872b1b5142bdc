// Stand-in for androidx.media3: SimpleCache keeps its index in its own folder here, so this holds nothing.
package androidx.media3.database;

import android.content.Context;

public final class StandaloneDatabaseProvider {
    public StandaloneDatabaseProvider(Context context) {
    }
}
