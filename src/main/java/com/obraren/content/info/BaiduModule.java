/*
 * Module that serves info-feed loaders. loadInfo hands the listener a BaiduInfoLoader together
 * with the config's channel ids. nativeInit registers activity lifecycle callbacks once per module
 * instance, then checks and initializes the related ad component and reports whether init is
 * enabled.
 */
package com.obraren.content.info;

import android.app.Activity;
import android.app.Application;

import com.obraren.content.ContentParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.module.BaseContentModule;
import com.obraren.content.module.IBaiduModule;
import com.obraren.content.utils.ContentSourceInspector;
import com.obraren.content.utils.SourceCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaiduInfoLoader;
import unnamed.BaiduLifecycleCallbacks;

public final class BaiduModule extends BaseContentModule implements IBaiduModule {
    public static final String PLATFORM_NAME = "info_baidu";
    private boolean firstInit = true;

    @Override
    public void loadInfo(Activity activity, InfoParams params, ContentConfig config) {
        // Returns silently when the base module reports it is not initialized, or when the caller
        // gave no listener, since results are delivered only through the listener.
        if (!super.checkInit()) {
            return;
        }
        InfoListener listener = params.getListener();
        if (listener == null) {
            return;
        }
        List<String> channelIds = config.channelIds;
        // A missing channel list is replaced by a list holding the single fixed id "1090".
        if (channelIds == null) {
            channelIds = new ArrayList<>();
            channelIds.add("1090");
        }
        listener.onLoaded(createLoader(activity, params, config), channelIds);
    }

    @Override
    public InfoLoader createLoader(Activity activity, InfoParams params, ContentConfig config) {
        return new BaiduInfoLoader(activity, params, config);
    }

    @Override
    public int getCode() {
        return 212;
    }

    @Override
    public String codeName() {
        return "2.1.2.3";
    }

    @Override
    public boolean nativeInit(Application application, ContentParams params) {
        // This guard keeps repeated nativeInit calls from registering the callbacks more than
        // once.
        if (firstInit) {
            firstInit = false;
            application.registerActivityLifecycleCallbacks(new BaiduLifecycleCallbacks());
        }

        ContentSourceInspector inspector = SourceCompat.targetPlatform("baidu")
                .adTargetVersionCode(205)
                .adTargetVersionName("2.0.5.1");
        inspector.checkAndInitAd(application);
        return inspector.initEnable();
    }
}
