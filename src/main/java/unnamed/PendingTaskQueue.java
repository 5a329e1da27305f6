package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ContactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Theme setting work (call show, ring, wallpaper) that is still to be done, and the theme files it
 * fetches: a theme's video is downloaded from the server into the app's files, then kept as the call
 * show (for all callers or for picked contacts), the ring, or the wallpaper.
 */
public class PendingTaskQueue {
    private static final String TAG = "PendingTaskQueue";
    private static final List<Object> tasks = new ArrayList<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface StringCallback {
        void onResult(String result);
    }

    public static List<Object> getTasks() {
        return tasks;
    }

    /** Keeps the theme as the call show for every caller; keepDeviceRing: the device's ring stays. */
    public static void setCallShow(Activity activity, ThemeData theme, boolean keepDeviceRing, BooleanCallback callback) {
        setCallShowForContacts(activity, theme, keepDeviceRing, null, callback);
    }

    /** Keeps the theme (its video, or an image theme's image) as the call show of the given contacts (every caller when null). */
    public static void setCallShowForContacts(Activity activity, ThemeData theme, boolean keepDeviceRing, ArrayList<ContactInfo> contacts, BooleanCallback callback) {
        if (theme == null) {
            callback.onResult(false);
            return;
        }
        // an image theme keeps its image
        String url = theme.isVideo() ? theme.getVideoUrl() : theme.getImageUrl();
        File file = new File(dir("callshow"), theme.getId() + (url == null ? "" : url.substring(url.lastIndexOf('.'))));
        download(url, file, ok -> {
            if (ok) {
                SharedPreferences.Editor editor = prefs().edit();
                if (contacts == null) {
                    editor.putString("callShowTheme", JSON.toJSONString(theme));
                    editor.putString("callShowFile", file.getPath());
                    editor.putBoolean("callShowDeviceRing", keepDeviceRing);
                } else {
                    for (ContactInfo contact : contacts) {
                        editor.putString("contactCallShow_" + contact.getId(), file.getPath());
                    }
                    editor.putString("contactCallShowTheme", JSON.toJSONString(theme));
                }
                editor.apply();
            }
            callback.onResult(ok);
        });
    }

    /** The call show set for every caller; null when none. */
    public static ThemeData getCurrentCallShowTheme() {
        String json = prefs().getString("callShowTheme", null);
        return json == null ? null : JSON.parseObject(json, ThemeData.class);
    }

    public static void clearCallShow(ThemeData theme) {
        ThemeData current = getCurrentCallShowTheme();
        if (current != null && theme != null && current.getId() == theme.getId()) {
            prefs().edit().remove("callShowTheme").remove("callShowFile").remove("callShowDeviceRing").apply();
        }
    }

    /** Fetches the theme's video as its ring file; the callback gets the file's path, or null. */
    public static void setRing(Context context, ThemeData theme, StringCallback callback) {
        File file = new File(dir("ring"), theme.getId() + ".mp4");
        download(theme.getVideoUrl(), file, ok -> callback.onResult(ok ? file.getPath() : null));
    }

    /** Fetches the theme's video into the wallpaper file of its title (duration: the video's, in ms). */
    public static void prepareWallpaper(Activity activity, ThemeData theme, long duration, BooleanCallback callback) {
        download(theme.getVideoUrl(), new File(getWallpaperPath(theme.getTitle())), callback);
    }

    public static String getWallpaperPath(String title) {
        return new File(dir("wallpaper"), title + ".mp4").getPath();
    }

    private static File dir(String name) {
        File dir = new File(CallShowApplication.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences prefs() {
        return CallShowApplication.getContext().getSharedPreferences("call_show", Context.MODE_PRIVATE);
    }

    private static void download(String url, File file, BooleanCallback callback) {
        if (url == null) {
            callback.onResult(false);
            return;
        }
        EXECUTOR.execute(() -> {
            boolean ok = false;
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                ok = part.renameTo(file);
            } catch (Exception e) {
                Log.w(TAG, "download " + url + ": " + e);
                part.delete();
            }
            boolean result = ok;
            MAIN.post(() -> callback.onResult(result));
        });
    }
}
