/*
 * Tests broadcast handling in the app's receivers under Robolectric. The widget test places each
 * of the three widget providers and sends it one periodic update. It then checks the MetaDataUtils
 * count and the label text, sends three deletes, and counts the what-10 EventBus messages the
 * providers post. The other two tests send the heart-beat broadcast and check the hourly alarm it
 * arms, and call the shortcut receiver directly and check the activity it starts.
 */
package com.obraren.callshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obraren.callshow.activity.StartActivity;
import com.obraren.callshow.receiver.HeartBeatReceiver;
import com.obraren.callshow.receiver.KeepAliveWidget;
import com.obraren.callshow.receiver.KeepAliveWidgetInIdiomFrg;
import com.obraren.callshow.receiver.KeepAliveWidgetInKsVideo;
import com.obraren.callshow.receiver.ShortcutReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventMessage;
import unnamed.MetaDataUtils;

/** The heart-beat and shortcut receivers and the three home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the data of each what-10 EventMessage, in arrival order, for the final assertions.
     */
    public static class Events {
        final List<String> widgetAdded = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            if (message.getWhat() == 10) {
                widgetAdded.add(message.getData());
            }
        }
    }

    @Test
    public void widgetUpdateCountsAndRedrawsDeleteCountsDownToZero() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each row holds the provider class, its count key in MetaDataUtils, the layout to place
        // it with, and the label it must show.
        Object[][] cases = {
                {KeepAliveWidget.class, "appWidgetCount", R.layout.layout_keep_alive_widget, "来电秀"},
                {KeepAliveWidgetInIdiomFrg.class, "key_appwidget_count_in_idiom", R.layout.layout_keep_alive_widget_in_idom, "成语答题"},
                {KeepAliveWidgetInKsVideo.class, "key_appwidget_count_in_ks", R.layout.layout_keep_alive_widget_in_ks, "趣味视频"},
        };
        Events events = new Events();
        EventBus.getDefault().register(events);
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> type = (Class<? extends AppWidgetProvider>) c[0];
            String countKey = (String) c[1];
            int id = widgets.createWidget(type, (Integer) c[2]); // placing it sends the first update
            AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
            // a periodic update of the placed widget is not another add
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            // The placing update set the count to 1, and the periodic update left it there.
            assertEquals(1, MetaDataUtils.getInt(countKey));
            View view = widgets.getViewFor(id);
            // KeepAliveWidget's label has the id tv_keep_alive_widget; the other two providers use
            // tv_keep_alive_widget_name.
            assertEquals(c[3], ((android.widget.TextView) view.findViewById(
                    type == KeepAliveWidget.class ? R.id.tv_keep_alive_widget : R.id.tv_keep_alive_widget_name)).getText().toString());

            Intent delete = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
            // Three deletes against a count of 1 must stop at 0 and not go below it.
            for (int i = 0; i < 3; i++) {
                provider.onReceive(app, delete);
            }
            assertEquals(type.getSimpleName(), 0, MetaDataUtils.getInt(countKey));
        }
        EventBus.getDefault().unregister(events);
        // Each provider posts five messages, two updates and three deletes, so three providers
        // give 15. For the first provider, the two updates carry true and the three deletes false.
        assertEquals("[true, true, false, false, false]", events.widgetAdded.subList(0, 5).toString());
        assertEquals(15, events.widgetAdded.size());
    }

    @Test
    public void heartBeatSchedulesTheNextBeatAnHourOn() {
        HeartBeatReceiver.alarmManager = null; // kept from an earlier test's application
        long now = System.currentTimeMillis();
        // Setting the package makes the broadcast reach the manifest-declared receiver; idling the
        // main looper delivers it.
        app.sendBroadcast(new Intent(HeartBeatReceiver.ACTION_HEART_BEAT).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must fall within 5 s of one hour (3,600,000 ms) after the send.
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 60 * 60 * 1000)) < 5000);
        // The alarm's intent carries the same action to HeartBeatReceiver, so each beat arms the
        // next one.
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(HeartBeatReceiver.ACTION_HEART_BEAT, next.getAction());
        assertEquals(new ComponentName(app, HeartBeatReceiver.class), next.getComponent());
    }

    @Test
    public void shortcutOpensTheStartScreen() {
        // The receiver is called directly, without going through broadcast delivery.
        new ShortcutReceiver().onReceive(app, new Intent("com.obraren.callshow.SHORTCUT"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        // started from a receiver's context, it needs a new task on a device
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
