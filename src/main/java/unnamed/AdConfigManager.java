package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置: the ad SDK's config ({@link #getConfig()}, the same as {@link ConfigManager#getConfig()}),
 * and a stand-in for the ad SDK's reward videos and ad ids (an ad service, not rebuilt here): there is
 * no ad network. A reward video reports loaded, shown, rewarded and closed, then tells its callback
 * it succeeded; with {@link #failAds} set it reports a load failure and the callback gets false.
 * Ad ids and titles come from a small config table keyed like the server's ad config.
 */
public class AdConfigManager {
    private static final String TAG = "AdConfigManager";
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    /** Stand-in switch: every reward video fails to load. */
    public static boolean failAds;

    private final Map<String, String> adIds = new HashMap<>();
    private final Map<String, String> adTitles = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private AdConfigManager() {
        adIds.put("7", "1373");
        adTitles.put("7", "来电秀秀秀-看视频解锁全屏视频");
    }

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public static AdConfigManager getInstance(Context context) {
        if (INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext();
        }
        return INSTANCE;
    }

    /**
     * 广告SDK配置, 与 {@link ConfigManager#getConfig()} 是同一份
     */
    public ConfigBean getConfig() {
        return ConfigManager.getInstance(context).getConfig();
    }

    /** The ad id configured under key; "" when none. */
    public String getAdId(String key) {
        String id = adIds.get(key);
        return id == null ? "" : id;
    }

    public String getAdTitle(String key) {
        String title = adTitles.get(key);
        return title == null ? "" : title;
    }

    /** Plays reward video adId (adType: the statistics type); showLoading: show the loading state. */
    public void showRewardVideo(String adId, int adType, Activity activity, boolean showLoading, BooleanCallback callback) {
        play(adId, adType, activity, callback);
    }

    public void showDoubleRewardVideo(String adId, int adType, Activity activity, BooleanCallback callback) {
        play(adId, adType, activity, callback);
    }

    private void play(String adId, int adType, Activity activity, BooleanCallback callback) {
        handler.post(() -> {
            if (failAds || activity == null || activity.isFinishing()) {
                Log.d(TAG, "reward video " + adId + " (" + adType + "): failed to load (stand-in)");
                callback.onResult(false);
                return;
            }
            MetaDataUtils.setRewardAdShowing(true);
            Log.d(TAG, "reward video " + adId + " (" + adType + "): loaded, shown, rewarded, closed (stand-in)");
            callback.onResult(true);
        });
    }
}
