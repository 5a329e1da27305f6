/*
 * Builds the ad SDK's server base URL from a string resource read through the SDK's application.
 */
package unnamed;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

/**
 * 广告SDK服务器地址 (设置项 server_base_url)
 */
public class ApiConfig {

    /**
     * @return 以 "/" 结尾的服务器地址, 接口路径直接拼在后面
     */
    public static String getBaseUrl() {
        String url = SceneAdSdk.getApplication().getString(R.string.server_base_url);
        // Example: a value "host" becomes "host/", and a value already ending in a slash is
        // returned unchanged.
        return url.endsWith("/") ? url : url + "/";
    }
}
