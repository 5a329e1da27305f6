/*
 * Saves the time of the latest lock screen show under last_show_time, in the same preferences file
 * as LockScreenManager's switch; each call overwrites the previous value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录锁屏最近一次展示的时间
 */
public class LockScreenShowRecorder {
    public static final String KEY_LAST_SHOW_TIME = "last_show_time";

    private static volatile LockScreenShowRecorder instance;

    private final SharedPreferences prefs;

    private LockScreenShowRecorder(Context context) {
        // Sharing LockScreenManager.PREFS keeps the switch and the show time in one file, so
        // clearing that file resets both.
        prefs = context.getApplicationContext().getSharedPreferences(LockScreenManager.PREFS, Context.MODE_PRIVATE);
    }

    public static LockScreenShowRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (LockScreenShowRecorder.class) {
                if (instance == null) {
                    instance = new LockScreenShowRecorder(context);
                }
            }
        }
        return instance;
    }

    public void recordShowTime(long time) {
        prefs.edit().putLong(KEY_LAST_SHOW_TIME, time).apply();
    }
}
