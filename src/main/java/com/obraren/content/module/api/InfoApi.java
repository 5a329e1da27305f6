/*
 * Declares one call that loads info content for an activity from the given params and content
 * config.
 */
package com.obraren.content.module.api;

import android.app.Activity;

import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;

public interface InfoApi {
    void loadInfo(Activity activity, InfoParams params, ContentConfig config);
}
