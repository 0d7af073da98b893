// Stand-in for datatransport's wall-time clock.
package time;

public final class WallClock {
    public long getTime() {
        return System.currentTimeMillis();
    }
}
