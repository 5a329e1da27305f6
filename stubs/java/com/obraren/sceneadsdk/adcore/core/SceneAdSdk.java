package com.obraren.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.SceneAdService;
import com.obraren.sceneadsdk.base.services.UserService;

import unnamed.ServiceLocator;

/**
 * Stand-in for the ad SDK's entry point (an ad service, not rebuilt here): it keeps the Application it
 * was started with and says whether it has been started; there is no ad network and no user account.
 */
public class SceneAdSdk {
    private static Application application;

    public static void init(Application app) {
        application = app;
        // the services the SDK offers the other modules (sign-in, its versions)
        ServiceLocator.register(IUserService.class, new UserService());
        ServiceLocator.register(IModuleSceneAdService.class, new SceneAdService());
        Log.d("SceneAdSdk", "init (stand-in)");
    }

    public static boolean hasSdkInit() {
        return application != null;
    }

    public static boolean isOnlyPreInit() {
        return false;
    }

    public static boolean isMainProcess(Context context) {
        return true;
    }

    public static Application getApplication() {
        return application;
    }

    /** The stand-in has no user account to log out of. */
    public static void onlyCheckUserLogout(Activity activity) {
        Log.d("SceneAdSdk", "checkUserLogout (stand-in)");
    }
}
