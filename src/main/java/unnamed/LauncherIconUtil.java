/*
 * Shows or hides the launcher icon by enabling or disabling the component named in the package's
 * launch intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shows or hides the app's launcher icon by enabling or disabling its launcher component.
 */
public class LauncherIconUtil {
    public static void show(Activity activity) {
        setState(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void hide(Activity activity) {
        setState(activity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setState(Activity activity, int state) {
        PackageManager pm = activity.getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(activity.getPackageName());
        ComponentName component = launcher == null ? null : launcher.getComponent();
        // With no launch intent, or no component in it, nothing changes.
        if (component != null) {
            // DONT_KILL_APP keeps the running process alive across the component change.
            pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
        }
    }
}
