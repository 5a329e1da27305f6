/*
 * Keep-alive widget that, when tapped, opens the main screen with a "tab" extra of 106 and shows
 * its own icon and label. Like its siblings, it counts placed instances and keeps an added flag
 * under its own keys. It reports changes with source code 2, and it sets or clears the flag in
 * onEnabled and onDisabled. It shares the ever-added flag and EventBus code 10 with the other
 * widget providers.
 */
package com.obraren.callshow.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppLogger;
import unnamed.EventMessage;
import unnamed.MetaDataUtils;
import unnamed.PermissionLogger;

public class KeepAliveWidgetInKsVideo extends AppWidgetProvider {
    /**
     * Instance field used only to prefix log lines.
     */
    public final String TAG = KeepAliveWidgetInKsVideo.class.getSimpleName();

    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLogger.e(TAG + "*** onDisabled");
        // Called after the last instance is removed, so the flag ends false whatever the delete
        // branch wrote.
        MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_ks", false);// 保存小部件的状态
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.e(TAG + "*** onEnabled");
        MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_ks", true);// 保存小部件的状态
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the base class dispatch to the lifecycle callbacks before this
        // bookkeeping.
        super.onReceive(context, intent);
        AppLogger.e(TAG + "*** onReceive = " + intent.getAction());
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_APPWIDGET_UPDATE)) {
            MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_ks", true);// 保存小部件的状态
            EventBus.getDefault().post(new EventMessage(10, true));

            // Shared with the other widgets, so the value is true once any of them has ever been
            // placed.
            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("key_appwidget_count_in_ks");
            boolean isAdd = true;
            // Only a newly placed instance counts, not periodic or boot-time updates of placed ones.
            if (count < AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, KeepAliveWidgetInKsVideo.class)).length) {
                // Example: the stored count is 1 and the system lists 2 ids, so the count becomes
                // 2 and one add is reported. Periodic updates with 2 ids add nothing.
                MetaDataUtils.putInt("key_appwidget_count_in_ks", ++count);
                PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 2);
            }

            if (!hadEverAdd) {
                MetaDataUtils.putBoolean("appWidgetAddStatusEver", true);
            }
        } else if (action != null && action.equals(ACTION_APPWIDGET_DELETED)) {
            // Still added while another instance stays placed.
            MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_ks", MetaDataUtils.getInt("key_appwidget_count_in_ks") > 1);// 保存小部件的状态
            EventBus.getDefault().post(new EventMessage(10, false));

            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("key_appwidget_count_in_ks");
            boolean isAdd = false;
            // Example: 2 becomes 1 and is stored. A delete arriving with a count of 0 stays at 0
            // because of the clamp.
            count--;
            if (count < 0) {
                count = 0;
            }
            MetaDataUtils.putInt("key_appwidget_count_in_ks", count);
            PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 2);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.e(TAG + "*** onUpdate");

        Intent intent = new Intent(context, MainActivity.class);
        // This tap intent also carries the update action, together with the new-task flag and tab
        // 106.
        intent.setAction(ACTION_APPWIDGET_UPDATE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", 106);
        // Request code 1001 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for this widget
        // and refreshes its extras.
        PushAutoTrackHelper.hookIntentGetActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //添加单个小部件或者多个小部件里，更新全部的小部件
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_keep_alive_widget_in_ks);
        remoteViews.setImageViewResource(R.id.tv_keep_alive_widget, R.mipmap.ic_widget_ks_video);
        remoteViews.setTextViewText(R.id.tv_keep_alive_widget_name, "趣味视频");
        // The click target here is the icon view itself, not a surrounding frame.
        remoteViews.setOnClickPendingIntent(R.id.tv_keep_alive_widget, pendingIntent);
        // A null manager skips the update. Null ids fall back to updating every instance of this
        // provider.
        if (appWidgetIds != null && appWidgetManager != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } else if (appWidgetManager != null) {
            ComponentName thisWidget = new ComponentName(context, KeepAliveWidgetInKsVideo.class);
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }
    }
}
