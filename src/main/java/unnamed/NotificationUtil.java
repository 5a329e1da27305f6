/*
 * Reports whether the user currently allows this app's notifications, via
 * NotificationManagerCompat.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
