/*
 * Shows how a host switches on the SDK's lock screen and opens LockScreenActivity under
 * Robolectric, printing the lifecycle callbacks, whether the manager reports it showing, the lock
 * screen config as JSON and the view tree. The order matters: StubServer and SceneAdSdk.init come
 * first, the switch is set before the Activity is built, and focus is given before the config wait
 * and the printout.
 */
package com.obraren.sceneadsdk;

import android.app.Application;

import com.obraren.callshow.TestSupport;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.LockScreenActivity;
import com.obraren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ConfigManager;
import unnamed.LockScreenLifecycleListener;
import unnamed.LockScreenManager;

/**
 * The host's part for the lock screen: start the SDK, switch the lock screen on, open it and print what it
 * shows. Run: mvn -B test -Dtest=LockScreenExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenExample {

    @Test
    public void run() throws Exception {
        show();
    }

    public static LockScreenActivity show() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app);
        // With the switch off the Activity finishes at once, as LockScreenTest shows, so it is
        // turned on before building the Activity.
        LockScreenManager.getInstance(app).setLockScreenEnabled(true);
        LockScreenManager.getInstance(app).setLifecycleListener(new LockScreenLifecycleListener() {
            public void onCreate() { System.out.println("lock screen created"); }
            public void onStart() { }
            public void onResume() { System.out.println("lock screen resumed"); }
            public void onPause() { }
            public void onStop() { }
            public void onDestroy() { System.out.println("lock screen destroyed"); }
        });

        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        // LockScreenTest also gives window focus before it reads isShowing.
        controller.windowFocusChanged(true);
        // The config arrives asynchronously, so the printout waits until ConfigManager holds it.
        TestSupport.waitFor(() -> ConfigManager.getInstance(app).getConfig() != null);

        LockScreenActivity activity = controller.get();
        System.out.println("lock screen showing: " + LockScreenManager.getInstance(app).isShowing()
            + ", config: " + com.alibaba.fastjson.JSON.toJSONString(ConfigManager.getInstance(app).getConfig()));
        TestSupport.print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }
}
