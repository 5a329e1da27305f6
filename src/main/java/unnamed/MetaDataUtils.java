/*
 * Wraps one SharedPreferences file, meta_data, opened from the application context. The typed get
 * and put pairs read with defaults of false, 0, 0L and "" and write with apply(); the named
 * accessors below tie fixed keys to those calls. Some flags default to true instead, so a missing
 * key means a one-time step is still pending. apply() writes to disk later, but a read right after
 * a put already sees the new value in memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obraren.callshow.base.CallShowApplication;

/**
 * The app's key/value store (SharedPreferences "meta_data"): flags, counters and config switches
 * that outlive the process. The named accessors read and write the same keys the screens use.
 */
public class MetaDataUtils {

    /**
     * Looked up on every call; the platform caches the instance by name, so repeated calls reuse
     * one object.
     */
    private static SharedPreferences prefs() {
        return CallShowApplication.getContext().getSharedPreferences("meta_data", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        // An unset string reads as "" rather than null, so callers cannot tell unset from empty.
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Whether the user was logged out locally because the agreement has to be accepted again. */
    public static boolean isLoginChecked() {
        // Returns the key_logged_out flag that setLoggedOut writes; it is false until first set.
        return getBoolean("key_logged_out");
    }

    public static void setLoggedOut(boolean loggedOut) {
        putBoolean("key_logged_out", loggedOut);
    }

    public static void setRookieTipsShown(boolean shown) {
        putBoolean("EarnCashTipsViewRookie", shown);
    }

    /** A new user starts with the new-user task. */
    public static void markNewUser() {
        // Only stores true; no method in this class writes false to this key.
        putBoolean("isNewUserTask", true);
    }

    public static boolean isNewUserTask() {
        return getBoolean("isNewUserTask");
    }

    public static void setRewardAwarded(boolean awarded) {
        putBoolean("key_back_award", awarded);
    }

    /** The new-user pop is shown once: pending until setNewUserDialogShown(false) clears it. */
    public static boolean isNewUserPopShown() {
        return getBoolean("key_new_user_pop", true);
    }

    /**
     * Storing false makes later reads return false; storing true brings back the default state.
     */
    public static void setNewUserDialogShown(boolean shown) {
        putBoolean("key_new_user_pop", shown);
    }

    public static boolean isPolicyAgreed() {
        return getBoolean("key_policy_agreed");
    }

    public static void setPolicyAgreed(boolean agreed) {
        putBoolean("key_policy_agreed", agreed);
    }

    public static void setShowSetTip(boolean show) {
        putBoolean("key_show_set_tip", show);
    }

    public static boolean isFirstWallpaperSet() {
        // Unset means true: the first wallpaper set counts as still ahead until false is stored.
        return getBoolean("key_first_wallpaper_set", true);
    }

    public static void setFirstWallpaperSet(boolean first) {
        putBoolean("key_first_wallpaper_set", first);
    }

    public static boolean isFirstSetAdEnabled() {
        // Defaults to true, and this class has no setter for it, so it changes only through
        // putBoolean with key_first_set_ad_enabled.
        return getBoolean("key_first_set_ad_enabled", true);
    }

    /**
     * Starts at 0 when unset; changing it takes a read here followed by setTipCount.
     */
    public static int getTipCount() {
        return getInt("key_tip_count");
    }

    public static void setTipCount(int count) {
        putInt("key_tip_count", count);
    }

    public static void setRewardAdShowing(boolean showing) {
        // Stored in preferences, so the value survives a restart of the process.
        putBoolean("key_reward_ad_showing", showing);
    }

    public static boolean isShowSelectGuide() {
        // Both guide flags default to true, so each guide shows until its setter stores false.
        return getBoolean("key_show_select_guide", true);
    }

    public static void setShowSelectGuide(boolean show) {
        putBoolean("key_show_select_guide", show);
    }

    public static boolean isShowSureGuide() {
        return getBoolean("key_show_sure_guide", true);
    }

    public static void setShowSureGuide(boolean show) {
        putBoolean("key_show_sure_guide", show);
    }

    /**
     * Starts at 0 when unset, like the tip count.
     */
    public static int getSetSuccessCount() {
        return getInt("key_set_success_count");
    }

    public static void setSetSuccessCount(int count) {
        putInt("key_set_success_count", count);
    }

    public static long getEarnedCoin() {
        // Coins are kept as a long, starting at 0L when unset.
        return getLong("key_earned_coin");
    }

    public static void setEarnedCoin(long coin) {
        putLong("key_earned_coin", coin);
    }
}
