// Stand-in for datatransport's uptime clock.
package clock;

import android.os.SystemClock;

public final class UptimeClock {
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
