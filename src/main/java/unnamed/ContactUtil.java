package unnamed;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Makes a file the phone's default ringtone.
 */
public class ContactUtil {

    /** path: the ring file; false when there is none or the system refuses. */
    public static boolean setRingtone(Activity activity, String path) {
        if (activity == null || path == null || !new File(path).isFile()) {
            return false;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(new File(path)));
            return true;
        } catch (RuntimeException e) {
            Log.w("ContactUtil", "setRingtone: " + e);
            return false;
        }
    }
}
