/*
 * Home-screen widget that opens the start screen when tapped and records, in persisted key-value
 * storage, whether it is placed and how many instances exist. The base AppWidgetProvider.onReceive
 * first routes the broadcast to onUpdate or the other callbacks. This class then re-reads the
 * action to update its stored flag and count. It posts an EventBus message with code 10 carrying
 * the added state and reports each counted add or remove with source code 1. The ever-added flag
 * is shared with the two sibling widget providers.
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
import com.obraren.callshow.activity.StartActivity;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppLogger;
import unnamed.EventMessage;
import unnamed.MetaDataUtils;
import unnamed.PermissionLogger;

public class KeepAliveWidget extends AppWidgetProvider {
    /**
     * Same value as the system widget-update action; it is matched in onReceive and also set as
     * the tap intent's action in onUpdate.
     */
    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Only logs; unlike the sibling providers, this one keeps its added flag in onReceive
        // alone.
        AppLogger.e("*** onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.e("*** onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the base class dispatch to onUpdate and the other callbacks
        // before the bookkeeping below.
        super.onReceive(context, intent);
        AppLogger.e("*** onReceive = " + intent.getAction());
        String action = intent.getAction();
        // Every APPWIDGET_UPDATE broadcast marks the widget added. The count grows once per placed
        // instance, not once per broadcast.
        if (action != null && action.equals(ACTION_APPWIDGET_UPDATE)) {
            MetaDataUtils.putBoolean("isKeepAliveAppWidgetAdded", true);// 保存小部件的状态
            // Subscribers receive code 10 with true here and with false in the delete branch.
            EventBus.getDefault().post(new EventMessage(10, true));

            // Once a widget is present, the pending request flag is cleared.
            MetaDataUtils.putBoolean("isMainRequestAddAppWidget", false);// 保存小部件的状态

            // Read before it is set below, so the first placement reports hadEverAdd as false and
            // every later one reports true.
            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("appWidgetCount");
            boolean isAdd = true;
            // Only a newly placed instance counts, not periodic or boot-time updates of placed ones.
            if (count < AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, KeepAliveWidget.class)).length) {
                // Example: the stored count is 1 and the system lists 2 ids, so the count becomes
                // 2 and one add is reported. A later periodic update sees 2 < 2, which is false,
                // so nothing is reported.
                MetaDataUtils.putInt("appWidgetCount", ++count);
                PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 1);
            }

            if (!hadEverAdd) {
                MetaDataUtils.putBoolean("appWidgetAddStatusEver", true);
            }
        } else if (action != null && action.equals(ACTION_APPWIDGET_DELETED)) {
            // Still added while another instance stays placed.
            MetaDataUtils.putBoolean("isKeepAliveAppWidgetAdded", MetaDataUtils.getInt("appWidgetCount") > 1);// 保存小部件的状态
            EventBus.getDefault().post(new EventMessage(10, false));

            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("appWidgetCount");
            boolean isAdd = false;
            // Example: a stored count of 2 becomes 1. A delete with no recorded add would give -1,
            // so it is clamped to 0.
            count--;
            if (count < 0) {
                count = 0;
            }
            MetaDataUtils.putInt("appWidgetCount", count);
            PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 1);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.e("*** onUpdate");

        Intent intent = new Intent(context, StartActivity.class);
        // A new task is needed because the activity starts from outside any activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_APPWIDGET_UPDATE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //添加单个小部件或者多个小部件里，更新全部的小部件
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_keep_alive_widget);
        remoteViews.setOnClickPendingIntent(R.id.tv_keep_alive_widget, pendingIntent);
        // When no ids are given, every instance is updated through the component name.
        if (appWidgetIds != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } else {
            ComponentName thisWidget = new ComponentName(context, KeepAliveWidget.class);
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
        }
    }

}
