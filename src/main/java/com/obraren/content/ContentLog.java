package com.obraren.content;

import android.util.Log;

/**
 * Log of the content sdk. Debug output (d, developD, developE) is written only in debug mode,
 * which ContentSdk.init takes from ContentParams.
 */
public final class ContentLog {
    private static final String TAG = "ContentSdk";
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** A host setup this version does not support (e.g. an outdated ads sdk). */
    public static void notSupport(String msg) {
        Log.e(TAG, "不支持: " + msg);
    }

    public static void developD(String msg) {
        d(msg);
    }

    public static void developE(Throwable t) {
        if (debug) {
            Log.e(TAG, t.getMessage(), t);
        }
    }
}
