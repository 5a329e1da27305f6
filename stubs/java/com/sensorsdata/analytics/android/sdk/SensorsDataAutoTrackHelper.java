package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Stand-in for the Sensors Analytics SDK (an analytics service, not served by any registry here):
 * the auto-track calls only log what would have been reported.
 */
public class SensorsDataAutoTrackHelper {
    static final String TAG = "SensorsData";

    public static void trackViewOnClick(View view) {
        Log.d(TAG, "click " + (view == null ? null : view.getId()));
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        Log.d(TAG, "dialog button " + which);
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        Log.d(TAG, "radio " + checkedId);
    }
}
