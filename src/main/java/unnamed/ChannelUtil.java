package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The install channel (manifest meta-data "CHANNEL", "official" without one) and its start report.
 */
public class ChannelUtil {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "official";
    }

    public static void report(boolean hasPendingTasks, int unfinishedPermissions) {
        Map<String, Object> map = new HashMap<>();
        map.put("has_pending_tasks", hasPendingTasks);
        map.put("unfinished_permissions", unfinishedPermissions);
        PermissionLogger.track("CSChannelState", map);
    }
}
