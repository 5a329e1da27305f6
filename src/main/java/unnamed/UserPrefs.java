/*
 * Keeps the user's account flags and coin counts in the private SharedPreferences file "user".
 * Each value is written with its own apply(), and each is read back with a default of false or 0.
 * Three setters only delegate and share their target's key: setNewUser to setNew, setTodayCoin to
 * setTodayPoint, and setTotalCoin to setPoint. isNewVersion reads no preference; it compares the
 * package's install and update times.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.obraren.callshow.base.CallShowApplication;

/**
 * The user's account figures as the server last sent them (SharedPreferences "user"): new or not,
 * coins, today's coins, the first-set reward and the back award.
 */
public class UserPrefs {

    /**
     * The file is looked up on every call rather than cached; the framework hands back the same
     * instance for the same name within a process.
     */
    private static SharedPreferences prefs() {
        return CallShowApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        // apply() queues the disk write and returns at once; a read right after still sees the new
        // value from memory.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void setFirstPoints(long points) {
        put("firstPoints", points);
    }

    public static void setFirstPoint(boolean first) {
        put("firstPoint", first);
    }

    public static void setFirstSetCallshow(boolean first) {
        put("firstSetCallshow", first);
    }

    public static void setNew(boolean isNew) {
        put("isNew", isNew);
    }

    public static boolean isNewUser() {
        return prefs().getBoolean("isNew", false);
    }

    public static void setNewUser(boolean isNew) {
        setNew(isNew);
    }

    public static void setShowNewRedTips(boolean show) {
        put("showNewRedTips", show);
    }

    public static void setTodayPoint(long point) {
        put("todayPoint", point);
    }

    public static long getTodayCoin() {
        // This reads 0 until setTodayPoint or setTodayCoin has stored a value.
        return prefs().getLong("todayPoint", 0L);
    }

    public static void setTodayCoin(long coin) {
        setTodayPoint(coin);
    }

    public static void setPoint(long point) {
        put("point", point);
    }

    public static long getTotalCoin() {
        // This reads 0 until setPoint or setTotalCoin has stored a value.
        return prefs().getLong("point", 0L);
    }

    public static void setTotalCoin(long coin) {
        setPoint(coin);
    }

    public static void setRewardStatus(boolean status) {
        put("rewardStatus", status);
    }

    public static void setRewardPoint(long point) {
        put("rewardPoint", point);
    }

    public static void setStoreCheckHide(boolean hide) {
        put("storeCheckHide", hide);
    }

    /** A user who installed this version new (not an update over an older one). */
    public static boolean isNewVersion() {
        Context context = CallShowApplication.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal times mean nothing has been installed over the first install; an update moves
            // lastUpdateTime past firstInstallTime, so the result is false.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            // If the package info can't be read, the user is counted as being on a new version.
            return true;
        }
    }
}
