/*
 * Sends a locker_event to Sensors Analytics with position and type; getInstance ignores the
 * context and returns the single instance created at class load.
 */
package unnamed;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏事件统计 (神策)
 */
public class LockerEventTracker {
    private static final LockerEventTracker INSTANCE = new LockerEventTracker();

    private LockerEventTracker() {
    }

    public static LockerEventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void track(String position, String type) {
        JSONObject properties = new JSONObject();
        // put with a null value removes the key, so a null position or type is simply left out of
        // the event.
        try {
            properties.put("position", position);
            properties.put("type", type);
        } catch (JSONException e) {
            // ignore
        }
        SensorsDataAPI.sharedInstance().track("locker_event", properties);
    }
}
