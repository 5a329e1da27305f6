/*
 * Declares the Baidu info module: besides the InfoApi calls, it builds an InfoLoader from an
 * activity, its params and a position config.
 */
package com.obraren.content.module;

import android.app.Activity;

import com.obraren.content.info.InfoLoader;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.module.api.InfoApi;

/**
 * 百度资讯模块
 */
public interface IBaiduModule extends InfoApi {
    InfoLoader createLoader(Activity activity, InfoParams params, ContentConfig config);
}
