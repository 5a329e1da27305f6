/*
 * Fetches the ad SDK config with a GET to the base URL plus CONFIG_PATH and saves the parsed
 * ConfigBean into ConfigManager, where getPackagePriority later reads it. The fetch is
 * fire-and-forget: success replaces the stored config, while failure is only logged through
 * ErrorReporter and the old config stays. The single instance keeps only the application context.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;

import java.util.Map;

/**
 * 锁屏配置: 从服务器拉取广告SDK配置 (包优先级, 锁屏广告能否滑动), 存入 {@link ConfigManager}
 */
public class LockScreenConfig {
    public static final String CONFIG_PATH = "scenead_core_service/api/config";

    private static volatile LockScreenConfig instance;

    private final Context context;

    private LockScreenConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LockScreenConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (LockScreenConfig.class) {
                if (instance == null) {
                    instance = new LockScreenConfig(context);
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        RequestHelper.requestBuilder(context)
            .url(ApiConfig.getBaseUrl() + CONFIG_PATH)
            .onSuccess(response -> ConfigManager.getInstance(context)
                .setConfig(JSON.parseObject(response.toString(), ConfigBean.class)))
            .onError(error -> ErrorReporter.report(context, error))
            .method(Request.Method.GET)
            .build()
            .request();
    }

    /**
     * @return 服务器为该包配置的锁屏优先级, 没有配置时为 null
     */
    public Integer getPackagePriority(String packageName) {
        ConfigBean config = ConfigManager.getInstance(context).getConfig();
        Map<String, Integer> priorities = config == null ? null : config.getPackagePriority();
        // Returns null both before any config exists and when the config has no entry for the
        // package. For example, a map {"a.b":5} gives 5 for "a.b" and null for any other name.
        return priorities == null ? null : priorities.get(packageName);
    }
}
