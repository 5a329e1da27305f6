package unnamed;

import com.obraren.content.ContentPlatformKeyManager;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.model.ContentPlatform;
import com.obraren.content.model.ContentPlatformType;

/**
 * What the Baidu feed plugin is opened with: the host's params, the position config, the channel,
 * and the Baidu app id from the server's key config.
 */
public final class InfoPluginParams {
    public final InfoParams params;
    public final ContentConfig config;
    public final String channel;
    public final String appId;

    public InfoPluginParams(InfoParams params, ContentConfig config, String channel) {
        this.params = params;
        this.config = config;
        this.channel = channel;
        this.appId = ContentPlatformKeyManager.getInstance()
                .getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "");
    }
}
