/*
 * Implements ContentApi by forwarding loadInfo to the IBaiduModule that Module.get returns,
 * passing the activity, params and config through unchanged.
 */
package unnamed;

import android.app.Activity;

import com.obraren.content.ContentApi;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.module.IBaiduModule;
import com.obraren.content.module.Module;

/**
 * ContentSdk.api() after init: hands each content kind to its module.
 */
public final class ContentApiImpl implements ContentApi {

    public ContentApiImpl() {
    }

    @Override
    public void loadInfo(Activity activity, InfoParams params, ContentConfig config) {
        Module.get(IBaiduModule.class).loadInfo(activity, params, config);
    }
}
