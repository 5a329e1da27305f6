package unnamed;

import android.os.SystemClock;

/**
 * Drops a second tap that comes within 500 ms of the one before.
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime = -MIN_INTERVAL;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
