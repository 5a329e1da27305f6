package com.obraren.sceneadsdk;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.LockScreenActivity;
import com.obraren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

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
        controller.windowFocusChanged(true);
        idleUntil(() -> ConfigManager.getInstance(app).getConfig() != null, 5000);

        LockScreenActivity activity = controller.get();
        System.out.println("lock screen showing: " + LockScreenManager.getInstance(app).isShowing()
            + ", config: " + com.alibaba.fastjson.JSON.toJSONString(ConfigManager.getInstance(app).getConfig()));
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Prints the shown views that carry text, indented by depth. */
    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
