/*
 * Entry point of the content SDK. init() runs once, in the main process only: it sets logging,
 * checks the host ad SDK, initializes the modules and creates the ContentApi that api() returns.
 * It then starts a network fetch whose key map, when non-null, replaces the one stored in
 * ContentPlatformKeyManager. Before init, api() hands back a default implementation.
 */
package com.obraren.content;

import android.app.Application;

import androidx.annotation.NonNull;

import com.obraren.content.model.ContentPlatformKey;
import com.obraren.content.module.Module;
import com.obraren.content.network.ContentNetworkController;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;

import java.util.Map;

import unnamed.ContentApiImpl;
import unnamed.ModuleServices;
import unnamed.NetRequest;

/**
 * 内容平台
 */
public final class ContentSdk {

    private static ContentApi apiInstance;
    private static boolean initialized = false;


    /**
     * 初始化内容sdk
     *
     * @param application 应用
     * @param contentParams 参数
     */
    public static void init(Application application, ContentParams contentParams) {
        // Repeat calls and calls from other processes are logged and ignored, so initialized turns
        // true only after the main-process path completes.
        if (initialized) {
            ContentLog.e("已经初始化成功");
            return;
        } else if (!SceneAdSdk.isMainProcess(application)) {
            ContentLog.e("不在主进程, 不初始化");
            return;
        }
        // Debug must be set first, because checkSdkVersion skips all of its checks unless debug
        // logging is on.
        ContentLog.setDebug(contentParams.isDebug());
        checkSdkVersion();
        Module.init(application, contentParams);
        apiInstance = new ContentApiImpl();
        initialized = true;

        // The fetch is asynchronous, so until it answers the key getters serve whatever was stored
        // earlier.
        new ContentNetworkController(application)
                .getContentKeyConfig()
                .success(new NetRequest.IResponse<Map<String, ContentPlatformKey>>() {
                    @Override
                    public void onResponse(Map<String, ContentPlatformKey> keyConfig) {
                        if (keyConfig == null) {
                            return;
                        }
                        ContentPlatformKeyManager.getInstance().update(keyConfig);
                    }
                })
                .request();

    }

    public ContentSdk() {
        throw new RuntimeException(ContentSdk.class.getSimpleName() + " should not be instantiated");
    }
    
    @NonNull
    public static String getVersionName() {
        return "2.1.2.3";
    }
    
    public static int getVersionCode() {
        return 212;
    }
    public static void checkSdkVersion()  {
        if (!ContentLog.isDebug()) {
            return;
        }
        // Throws when the ad SDK has been neither pre-initialized nor fully initialized. After
        // that, its version code must be at least 610 or the check throws.
        if (!SceneAdSdk.isOnlyPreInit() && !SceneAdSdk.hasSdkInit()) {
            throw new RuntimeException("内容sdk初始化之前请先初始化商业化sdk");
        } else if (ModuleServices.getModuleService(IModuleSceneAdService.class).getSDKVersionCode() >= 610) {
            // 商业化sdk已更新
        } else {
            String error = "请升级商业化sdk版本至2.1.0";
            ContentLog.notSupport(error);
            throw new RuntimeException(error);
        }
    }
    /**
     * 获取内容api, 未初始化时返回默认实现
     */
    @NonNull
    public static ContentApi api() {
        // Read into a local once, so the null check and the return see the same value.
        ContentApi api = apiInstance;
        if (api == null) {
            ContentLog.e("先调用ContentSdk#init");
            api = new ContentApi.DefaultContentApi();
        }
        return api;
    }
}
