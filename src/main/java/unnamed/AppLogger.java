/*
 * Writes error messages to the Android log under the fixed tag AppLogger.
 */
package unnamed;

import android.util.Log;

public class AppLogger {
    public static void e(String msg) {
        Log.e("AppLogger", msg);
    }
}
