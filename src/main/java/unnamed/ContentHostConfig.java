package unnamed;

import com.obraren.content.base.R;
import com.obraren.content.module.IContentBaseModule;
import com.obraren.content.module.Module;

/**
 * Where the content sdk's server is: the content_host setting (res/values/config.xml).
 */
public final class ContentHostConfig {

    private ContentHostConfig() {
    }

    public static String getContentHost() {
        return Module.get(IContentBaseModule.class).getApplicationContext().getString(R.string.content_host);
    }
}
