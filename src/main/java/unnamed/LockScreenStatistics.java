/*
 * Sends lock screen show and duration events to Sensors Analytics, each with the auto-open flag.
 * getInstance ignores its context and always returns the single instance created at class load.
 */
package unnamed;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏统计 (神策)
 */
public class LockScreenStatistics {
    private static final LockScreenStatistics INSTANCE = new LockScreenStatistics();

    private LockScreenStatistics() {
    }

    public static LockScreenStatistics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackShow(String event, boolean autoOpen) {
        JSONObject properties = new JSONObject();
        // These puts use literal keys, so the catch only satisfies the checked exception; the
        // event is tracked either way.
        try {
            properties.put("lock_screen_state", event);
            properties.put("is_auto_open", autoOpen);
        } catch (JSONException e) {
            // ignore
        }
        SensorsDataAPI.sharedInstance().track("lock_screen_show", properties);
    }

    public void trackDuration(long durationMillis, boolean autoOpen) {
        JSONObject properties = new JSONObject();
        try {
            // The duration is sent as given, in milliseconds.
            properties.put("duration", durationMillis);
            properties.put("is_auto_open", autoOpen);
        } catch (JSONException e) {
            // ignore
        }
        SensorsDataAPI.sharedInstance().track("lock_screen_duration", properties);
    }
}
