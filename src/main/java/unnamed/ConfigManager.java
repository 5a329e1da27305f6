/*
 * Keeps the ad SDK's ConfigBean both in memory and in the scenead_config preferences as fastjson
 * text. The constructor loads that text, so a config saved in one run is read back in the next.
 * The single instance is created lazily with double-checked locking.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;

/**
 * 广告SDK配置: 由 {@link LockScreenConfig#fetchConfig()} 从服务器取得, 保存在本地, 下次启动仍可读到
 */
public class ConfigManager {
    private static final String PREFS = "scenead_config";
    private static final String KEY_CONFIG = "config";

    private static volatile ConfigManager instance;

    private final SharedPreferences prefs;
    private ConfigBean config;

    private ConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_CONFIG, null);
        // With nothing saved, config stays null until setConfig is called.
        config = json == null ? null : JSON.parseObject(json, ConfigBean.class);
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return 还没有取到配置时为 null
     */
    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
        // The field is updated first and apply() writes in the background, so getConfig sees the
        // new value at once.
        prefs.edit().putString(KEY_CONFIG, JSON.toJSONString(config)).apply();
    }
}
