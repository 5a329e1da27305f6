package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Sensors Analytics SDK (an analytics service, not served by any registry here):
 * a custom event is only logged (tag "SensorsData") with its properties.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(SensorsDataAutoTrackHelper.TAG, "track " + eventName + " " + properties);
    }
}
