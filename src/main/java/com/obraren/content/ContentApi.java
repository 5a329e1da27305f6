package com.obraren.content;

import android.app.Activity;

import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.module.api.InfoApi;

/**
 * 内容sdk对外接口 (ContentSdk.api()): the content kinds the modules offer, here the info feed.
 */
public interface ContentApi extends InfoApi {

    /**
     * What ContentSdk.api() hands out before init: it loads nothing.
     */
    class DefaultContentApi implements ContentApi {

        public DefaultContentApi() {
        }

        @Override
        public void loadInfo(Activity activity, InfoParams params, ContentConfig config) {
            ContentLog.e("先调用ContentSdk#init");
        }
    }
}
