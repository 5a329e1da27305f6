/*
 * Keep-alive widget that, when tapped, opens the main screen with a "tab" extra of 10 and shows
 * its own icon and label. It keeps the same bookkeeping as the other widget providers, but under
 * its own keys for the added flag and instance count, and it reports with source code 3. It also
 * sets the added flag in onEnabled and clears it in onDisabled. The system calls these when the
 * first instance is placed and when the last one is removed. It shares the ever-added flag and
 * EventBus code 10 with its siblings, so the message alone does not say which widget changed.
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

public class KeepAliveWidgetInIdiomFrg extends AppWidgetProvider {
    /**
     * Instance field, used only as a prefix for log lines.
     */
    public final String TAG = KeepAliveWidgetInIdiomFrg.class.getSimpleName();

    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_APPWIDGET_DELETED = "android.appwidget.action.APPWIDGET_DELETED";

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLogger.e(TAG + "*** onDisabled");
        // Runs after the last instance is removed, so the flag ends false even if the delete
        // branch left it true.
        MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_idiom", false);// 保存小部件的状态
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.e(TAG + "*** onEnabled");
        // Runs when the first instance is placed, before or alongside the update broadcast that
        // sets the same flag.
        MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_idiom", true);// 保存小部件的状态
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first dispatches to onUpdate, onEnabled or onDisabled before the counting
        // below.
        super.onReceive(context, intent);
        AppLogger.e(TAG + "*** onReceive = " + intent.getAction());
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_APPWIDGET_UPDATE)) {
            MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_idiom", true);// 保存小部件的状态
            // Subscribers get code 10 with true here and with false on delete, the same message
            // the sibling widgets post.
            EventBus.getDefault().post(new EventMessage(10, true));

            // The ever-added flag is shared with the other widget providers, so only the first
            // widget of any kind reports false.
            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("key_appwidget_count_in_idiom");
            boolean isAdd = true;
            // Only a newly placed instance counts, not periodic or boot-time updates of placed ones.
            if (count < AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, KeepAliveWidgetInIdiomFrg.class)).length) {
                // Example: the stored count is 0 and the system lists 1 id, so the count becomes 1
                // and one add is reported. A repeated update with 1 id reports nothing.
                MetaDataUtils.putInt("key_appwidget_count_in_idiom", ++count);
                PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 3);
            }

            if (!hadEverAdd) {
                MetaDataUtils.putBoolean("appWidgetAddStatusEver", true);
            }
        } else if (action != null && action.equals(ACTION_APPWIDGET_DELETED)) {
            // Still added while another instance stays placed.
            MetaDataUtils.putBoolean("key_is_keepalive_appwidget_added_in_idiom", MetaDataUtils.getInt("key_appwidget_count_in_idiom") > 1);// 保存小部件的状态
            EventBus.getDefault().post(new EventMessage(10, false));

            boolean hadEverAdd = MetaDataUtils.getBoolean("appWidgetAddStatusEver");
            int count = MetaDataUtils.getInt("key_appwidget_count_in_idiom");
            boolean isAdd = false;
            // Example: 3 becomes 2. A count of 0 would become -1 and is clamped back to 0, so the
            // stored count never goes negative.
            count--;
            if (count < 0) {
                count = 0;
            }
            MetaDataUtils.putInt("key_appwidget_count_in_idiom", count);
            PermissionLogger.reportWidgetState(isAdd, hadEverAdd, count, 3);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.e(TAG + "*** onUpdate");

        // Unlike the first widget, the tap opens the main screen directly, with the tab chosen by
        // the extra.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", 10);
        // Request code 0 matches the first widget's, but the target activity differs, so the two
        // PendingIntents stay distinct.
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //添加单个小部件或者多个小部件里，更新全部的小部件
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_keep_alive_widget_in_idom);
        remoteViews.setImageViewResource(R.id.tv_keep_alive_widget, R.mipmap.ic_widget_idiom);
        remoteViews.setTextViewText(R.id.tv_keep_alive_widget_name, "成语答题");
        remoteViews.setOnClickPendingIntent(R.id.fl_keep_alive_widget, pendingIntent);
        remoteViews.setOnClickFillInIntent(R.id.fl_keep_alive_widget, intent);
        // With a null manager nothing is updated. With null ids, all instances are updated through
        // the component name.
        if (appWidgetIds != null && appWidgetManager != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } else if (appWidgetManager != null) {
            ComponentName thisWidget = new ComponentName(context, KeepAliveWidgetInIdiomFrg.class);
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }
    }
}
