package unnamed;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may change system settings (the ringtone): granted on the system's "modify system
 * settings" page (request 1001).
 */
public class PermissionUtil {

    public static boolean isPermissionGranted(Activity activity) {
        if (activity == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity);
    }
}
