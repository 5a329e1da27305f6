package unnamed;

import android.app.Activity;

import com.obraren.content.info.InfoLoader;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;

/**
 * The Baidu info loader handed to the host for an activity, params and position config; the host
 * asks nothing of it.
 */
public final class BaiduInfoLoader implements InfoLoader {

    public BaiduInfoLoader(Activity activity, InfoParams params, ContentConfig config) {
    }
}
