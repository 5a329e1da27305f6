package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obraren.wallpapersdk.service.VideoWallpaperService;

/**
 * Sets a prepared video file as the live wallpaper: keeps the file for VideoWallpaperService and
 * opens the setter page for the request code; the page is handed to the callback, which applies
 * the wallpaper and closes it (its result returns to the fragment).
 */
public class SetWallpaperHelper {
    private static ActivityCallback pendingCallback;

    public interface ActivityCallback {
        void onActivity(Activity activity);
    }

    /** withSound: the wallpaper plays the video's sound too. */
    public static void setWallpaper(String path, boolean withSound, Fragment fragment, int requestCode, ActivityCallback callback) {
        Context context = fragment.requireContext();
        VideoWallpaperService.setVideo(context, path, withSound);
        pendingCallback = callback;
        fragment.startActivityForResult(new Intent(context, SetterActivity.class), requestCode);
    }

    public static boolean isWallpaperActive(Context context) {
        return context != null && VideoWallpaperService.isActive(context);
    }

    /** The setter page: hands itself to the pending callback. */
    public static class SetterActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActivityCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback == null) {
                finish();
            } else {
                callback.onActivity(this);
            }
        }
    }
}
