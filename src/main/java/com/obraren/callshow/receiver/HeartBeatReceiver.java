/*
 * Keeps an hourly wake-up chain running: each heart-beat broadcast it receives schedules the next
 * one through AlarmManager and logs a process-survival event. The chain continues only while each
 * alarm fires and reaches onReceive, and some other broadcast of ACTION_HEART_BEAT must start it.
 * The alarm manager is cached in a static field that every receiver instance shares.
 */
package com.obraren.callshow.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.PermissionLogger;

public class HeartBeatReceiver extends BroadcastReceiver {

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms, which fits easily in an int.
     */
    public static final int INTERVAL_MS = 60 * 60 * 1000;

    public static final String ACTION_HEART_BEAT = "com.callshow.intent.action.HEART_BEAT";

    /**
     * Filled on first scheduling and then reused, because the system creates a new receiver
     * instance for each broadcast.
     */
    public static AlarmManager alarmManager;

    public static final String TAG = HeartBeatReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.log(TAG, "onReceive, action = " + action);
            // TextUtils.equals accepts a null action, so an actionless broadcast is only logged.
            if (TextUtils.equals(ACTION_HEART_BEAT, action)) {
                scheduleHeartBeat(context);
            }
        }
    }

    // Schedules the next heart beat broadcast one interval from now
    private void scheduleHeartBeat(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent intent = new Intent(context, HeartBeatReceiver.class);
        intent.setAction(ACTION_HEART_BEAT);
        // The fixed request code 666 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // time, so setting it again replaces the pending alarm instead of adding another.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, 666, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi = PendingIntent.getBroadcast(context, 666, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, 666, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze idle. RTC_WAKEUP wakes
        // the device at wall-clock time now plus one hour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + INTERVAL_MS, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_MS, pi);
        }
        PermissionLogger.track("CSAppProcessSurvive", (JSONObject) null);
    }
}
