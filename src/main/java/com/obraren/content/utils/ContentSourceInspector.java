/*
 * Gates a content platform on the ads SDK. SourceCompat.targetPlatform creates an inspector, and
 * the two setters record the minimum ad-source version. checkAndInitAd compares that minimum with
 * the version the ad service reports, and initEnable then returns the outcome. Call the setters
 * before checkAndInitAd; until it runs, initEnable returns false.
 */
package com.obraren.content.utils;

import android.app.Application;

import com.obraren.content.ContentLog;
import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;

import unnamed.ModuleServices;

/**
 * Checks that the ads sdk has a platform's ad source at the version the content module was built
 * against; the module is enabled only then.
 */
public final class ContentSourceInspector {
    private final String platform;
    /**
     * With the default 0, any reported version code of 0 or more enables the platform.
     */
    private int targetVersionCode;
    private String targetVersionName;
    private boolean enable;

    ContentSourceInspector(String platform) {
        this.platform = platform;
    }

    public ContentSourceInspector adTargetVersionCode(int versionCode) {
        this.targetVersionCode = versionCode;
        return this;
    }

    public ContentSourceInspector adTargetVersionName(String versionName) {
        this.targetVersionName = versionName;
        return this;
    }

    public void checkAndInitAd(Application application) {
        IModuleSceneAdService service;
        try {
            // When the ad service cannot be obtained this throws, and the platform stays disabled.
            service = ModuleServices.getModuleService(IModuleSceneAdService.class);
        } catch (Exception e) {
            ContentLog.notSupport("商业化sdk未初始化, " + platform + "不可用");
            enable = false;
            return;
        }
        // Example: with a target of 1500, a reported 1499 disables the platform, while 1500 or
        // higher enables it.
        enable = service.getAdSourceVersionCode(platform) >= targetVersionCode;
        if (!enable) {
            ContentLog.notSupport("请接入" + platform + "广告源" + targetVersionName + "及以上版本");
        }
    }

    public boolean initEnable() {
        return enable;
    }
}
