package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;

/**
 * 广告配置
 */
public class AdConfigManager {
    private static volatile AdConfigManager instance;

    private final Context context;

    private AdConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 广告SDK配置, 与 {@link ConfigManager#getConfig()} 是同一份
     */
    public ConfigBean getConfig() {
        return ConfigManager.getInstance(context).getConfig();
    }
}
