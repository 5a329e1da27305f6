/*
 * Static helpers that start activities from a given Activity: the first URL of an ad redirect, a
 * tab of the main screen, or this app's system settings page. Each helper returns quietly on a
 * null activity. The redirect and settings helpers log the error instead of throwing when no app
 * can handle the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.obraren.callshow.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens pages: an ad's redirect, a main tab, the app's permission settings.
 */
public class ActivityRouter {
    private static final String TAG = "ActivityRouter";

    /**
     * Redirect JSON {redirectType, redirectUrl: [...], redirectId}: the first url is opened for
     * viewing; without urls there is nothing to open.
     */
    public static void handleRedirect(Activity activity, String redirectJson, Object extra) {
        if (activity == null) {
            return;
        }
        try {
            // Malformed JSON throws a JSONException, which is caught below; a redirectUrl that is
            // missing or not an array gives null.
            JSONArray urls = new JSONObject(redirectJson).optJSONArray("redirectUrl");
            if (urls == null || urls.length() == 0) {
                return;
            }
            // Only index 0 is used; the system picks the handler that matches the URL's scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.getString(0))));
        } catch (JSONException | ActivityNotFoundException e) {
            Log.w(TAG, "handleRedirect: " + e);
        }
    }

    public static void openMainTab(int tab, Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // The tab index travels in the "tab" extra.
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
    }

    public static void openPermissionSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        // The package URI built from this app's package name makes the settings page open this
        // app's details.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openPermissionSettings: " + e);
        }
    }
}
