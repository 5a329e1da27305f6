/*
 * Logs a failed Volley request with its HTTP status, or with -1 when there was no network
 * response, such as a timeout.
 */
package unnamed;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 网络错误上报 (写入日志)
 */
public class ErrorReporter {

    public static void report(Context context, VolleyError error) {
        int status = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
        LogUtils.loge("ErrorReporter", "request failed, status " + status + ": " + error);
    }
}
