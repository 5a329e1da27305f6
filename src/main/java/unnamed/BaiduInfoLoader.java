package unnamed;

import android.app.Activity;

import com.obraren.content.info.InfoLoader;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;

/**
 * The Baidu info loader handed to the host: the activity, params and position config it loads for.
 */
public final class BaiduInfoLoader implements InfoLoader {
    private final Activity activity;
    private final InfoParams params;
    private final ContentConfig config;

    public BaiduInfoLoader(Activity activity, InfoParams params, ContentConfig config) {
        this.activity = activity;
        this.params = params;
        this.config = config;
    }
}
