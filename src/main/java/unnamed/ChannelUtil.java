/*
 * Reads the install channel from the app_channel string resource and sends a channel-state
 * analytics event.
 */
package unnamed;

import android.content.Context;

import com.obraren.callshow.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The install channel (the app_channel setting) and its start report.
 */
public class ChannelUtil {
    public static String getChannel(Context context) {
        return context.getString(R.string.app_channel);
    }

    public static void report(boolean hasPendingTasks, int unfinishedPermissions) {
        Map<String, Object> map = new HashMap<>();
        map.put("has_pending_tasks", hasPendingTasks);
        map.put("unfinished_permissions", unfinishedPermissions);
        // Sends CSChannelState through PermissionLogger with the pending-task flag and the count
        // of unfinished permissions.
        PermissionLogger.track("CSChannelState", map);
    }
}
