/*
 * Opens the start screen in a new task for any broadcast that reaches it, without checking the
 * action or extras.
 */
package com.obraren.callshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.obraren.callshow.activity.StartActivity;

public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        try {
            Intent startIntent = new Intent(context, StartActivity.class);
            // Required because the receiver's context is not an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
