/*
 * Each hook only logs; onBroadcastReceiver needs a non-null receiver, as it reads its class name,
 * but a null intent logs as null.
 */
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Sensors Analytics SDK (an analytics service, not served by any registry here):
 * the push hooks only log what would have been reported.
 */
public class PushAutoTrackHelper {
    static final String TAG = "SensorsData";

    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
        Log.d(TAG, "broadcast " + receiver.getClass().getSimpleName() + " " + (intent == null ? null : intent.getAction()));
    }

    public static void hookIntentGetBroadcast(Context context, int requestCode, Intent intent, int flags) {
        Log.d(TAG, "getBroadcast " + requestCode);
    }

    public static void hookPendingIntentGetBroadcast(PendingIntent pendingIntent, Context context, int requestCode, Intent intent, int flags) {
        Log.d(TAG, "pending broadcast " + requestCode);
    }

    public static void hookIntentGetActivity(Context context, int requestCode, Intent intent, int flags) {
        Log.d(TAG, "getActivity " + requestCode);
    }

    public static void hookPendingIntentGetActivity(PendingIntent pendingIntent, Context context, int requestCode, Intent intent, int flags) {
        Log.d(TAG, "pending activity " + requestCode);
    }
}
