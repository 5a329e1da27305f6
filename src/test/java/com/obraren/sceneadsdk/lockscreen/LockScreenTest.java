/*
 * Tests the SDK's lock screen under Robolectric against StubServer: what LockScreenActivity shows,
 * logs and records with the switch on, that it finishes at once with the switch off, and how
 * LockCompatUtils decides the default lock screen from configured priorities and installed rival
 * apps. setUp starts the server and the SDK, then clears the static instance field of five SDK
 * singletons. Tracking events are checked through Robolectric's ShadowLog by searching messages
 * under a tag.
 */
package com.obraren.sceneadsdk.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obraren.callshow.TestSupport;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.base.LockCompatUtils;
import com.obraren.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.ConfigManager;
import unnamed.LockScreenConfig;
import unnamed.LockScreenManager;
import unnamed.LockScreenShowRecorder;
import unnamed.LockScreenSwitchChecker;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app);
        // The SDK's singletons keep the Application of the test that made them: each test starts without them.
        for (Class<?> c : new Class<?>[]{ConfigManager.class, LockScreenConfig.class, LockScreenManager.class,
                LockScreenShowRecorder.class, LockScreenSwitchChecker.class}) {
            TestSupport.set(c, "instance", null);
        }
    }

    /**
     * True when any message logged under tag contains text as a substring, e.g. "track
     * lock_screen_show" under SensorsData.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchOnShowsTheViewRecordsTracksAndPassesScreenOn() throws Exception {
        LockScreenManager.getInstance(app).setLockScreenEnabled(true);
        // Counted before the Activity starts, so the wait below shows that opening the screen
        // asked for the config.
        int configRequests = server.count("/" + LockScreenConfig.CONFIG_PATH);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();

        LockerScreenView2 view = controller.get().findViewById(com.obraren.sceneadsdk.R.id.lock_screen_view);
        assertTrue(view.isShown());
        assertTrue(logged("SensorsData", "track lock_screen_show"));
        TestSupport.waitFor(() -> server.count("/" + LockScreenConfig.CONFIG_PATH) > configRequests);

        // isShowing and the stored show time are checked only after the window has gained focus.
        controller.windowFocusChanged(true);
        assertTrue(LockScreenManager.getInstance(app).isShowing());
        // Read from the SDK's own preferences file; any value above the default 0 means the show
        // time was recorded.
        long shown = app.getSharedPreferences("scenead_lockscreen", Context.MODE_PRIVATE)
            .getLong(LockScreenShowRecorder.KEY_LAST_SHOW_TIME, 0);
        assertTrue(shown > 0);

        // The view must log onScreenOn in response to the SCREEN_ON broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.waitFor(() -> logged("LockerScreenView2", "onScreenOn"));

        // Running pause, stop and destroy must log the duration event and leave the manager not
        // showing.
        controller.pause().stop().destroy();
        assertTrue(logged("SensorsData", "track lock_screen_duration"));
        assertFalse(LockScreenManager.getInstance(app).isShowing());
    }

    @Test
    public void switchOffFinishesAtOnceWithoutDuration() {
        LockScreenManager.getInstance(app).setLockScreenEnabled(false);
        // Only create runs: with the switch off the Activity is already finishing after onCreate,
        // and neither the show nor the duration event may be tracked.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).create();

        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertFalse(logged("SensorsData", "track lock_screen_show"));
        assertFalse(logged("SensorsData", "track lock_screen_duration"));
    }

    @Test
    public void configuredPriorityOutranksTableAndAnEnabledHigherAppClosesTheScreen() throws Exception {
        // Fetches the config directly; once it is stored, the priorities 990 and 997 come from it,
        // and with no rival installed this app is the default lock screen.
        LockScreenConfig.getInstance(app).fetchConfig();
        TestSupport.waitFor(() -> ConfigManager.getInstance(app).getConfig() != null);
        assertEquals(Integer.valueOf(990), LockCompatUtils.getPriority(app, "com.obraren.jdd"));
        assertEquals(Integer.valueOf(997), LockCompatUtils.getPriority(app, "com.obraren.finevideo"));
        assertTrue(LockCompatUtils.isDefaultLockScreen(app));

        // Installs an enabled package with an activity answering ACTION_LOCKSCREEN in
        // CATEGORY_LOCKSCREEN, which makes that package a rival lock screen.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.obraren.jdd";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName locker = new ComponentName(other.packageName, "com.obraren.jdd.LockActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(locker);
        IntentFilter filter = new IntentFilter(LockCompatUtils.ACTION_LOCKSCREEN);
        filter.addCategory(LockCompatUtils.CATEGORY_LOCKSCREEN);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(locker, filter);
        assertFalse(LockCompatUtils.isDefaultLockScreen(app));

        LockScreenManager.getInstance(app).setLockScreenEnabled(true);
        // While the enabled rival is installed the lock screen Activity finishes right after
        // setup, even with the switch on.
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());

        // Disabling the rival's application gives this app the default role back, so a disabled
        // rival does not count.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(other.packageName).applicationInfo.enabled = false;
        assertTrue(LockCompatUtils.isDefaultLockScreen(app));
    }
}
