package unnamed;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏事件统计 (神策)
 */
public class LockerEventTracker {
    private static volatile LockerEventTracker instance;

    private LockerEventTracker() {
    }

    public static LockerEventTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (LockerEventTracker.class) {
                if (instance == null) {
                    instance = new LockerEventTracker();
                }
            }
        }
        return instance;
    }

    public void track(String position, String type) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("position", position);
            properties.put("type", type);
        } catch (JSONException e) {
            // ignore
        }
        SensorsDataAPI.sharedInstance().track("locker_event", properties);
    }
}
