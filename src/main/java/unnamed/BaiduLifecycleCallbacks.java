/*
 * Application-wide activity callbacks that write a content-log line when an activity whose class
 * name starts with com.baidu. is created or destroyed. All other lifecycle events and all other
 * activities are ignored.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obraren.content.ContentLog;

/**
 * Follows the activities of the Baidu feed (its detail pages) in the content log.
 */
public final class BaiduLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public BaiduLifecycleCallbacks() {
    }

    private static void log(Activity activity, String state) {
        // The full class name is matched by prefix, so classes in subpackages count too; the log
        // line uses the short class name.
        if (activity.getClass().getName().startsWith("com.baidu.")) {
            ContentLog.d("baidu " + activity.getClass().getSimpleName() + " " + state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
