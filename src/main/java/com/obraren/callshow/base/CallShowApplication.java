package com.obraren.callshow.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obraren.callshow.bean.UserData;
import com.obraren.content.ContentKeyConfig;
import com.obraren.content.ContentParams;
import com.obraren.content.ContentSdk;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

import unnamed.PermissionHelper;

/**
 * The app: holds the app-wide state that the screens read and write, and starts the SDKs that need
 * the user's consent ({@link #initDangerSDK}).
 */
public class CallShowApplication extends Application {
    private static CallShowApplication sApplication;

    /** Whether the privacy policy was agreed to in this process (the SDKs are started then). */
    public boolean isAgreePolicy;

    private boolean isStoreCheckHide;
    private boolean isAdvertShield;
    private boolean isHideIcon;
    private boolean isNewUserDialogShowing;
    private boolean canShowStart = true;
    private UserData.UserInfo userInfo;
    private String imei = "";

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static CallShowApplication getCallShowApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    /** Starts the SDKs that need the user's consent. */
    public void initDangerSDK(boolean agreed) {
        SceneAdSdk.init(this);
        PermissionHelper.initRomMatch(this);
        ContentSdk.init(this, ContentParams.newBuilder()
                .debug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .keyConfig(new ContentKeyConfig()).build());
    }

    public boolean isStoreCheckHide() {
        return isStoreCheckHide;
    }

    public void setIsStoreCheckHide(boolean hide) {
        isStoreCheckHide = hide;
    }

    public boolean isAdvertShield() {
        return isAdvertShield;
    }

    public void setIsAdvertShield(boolean shield) {
        isAdvertShield = shield;
    }

    public void setIsHideIcon(boolean hide) {
        isHideIcon = hide;
    }

    public void setIsNewUserDialogShowing(boolean showing) {
        isNewUserDialogShowing = showing;
    }

    public void setCanShowStart(boolean canShowStart) {
        this.canShowStart = canShowStart;
    }

    public UserData.UserInfo getUserInfo() {
        return userInfo;
    }

    /** Keeps the user info; its user type is kept for the next start too. */
    public void setUserInfo(UserData.UserInfo info) {
        userInfo = info;
        if (info != null) {
            getSharedPreferences("user", MODE_PRIVATE).edit().putString("userType", info.getUserType()).apply();
        }
    }

    /**
     * A type-A user (from the user info, or as the last start stored it) gets the loading-config
     * progress on the start screen.
     */
    public boolean isUserTypeA() {
        String type = userInfo != null ? userInfo.getUserType() : getSharedPreferences("user", MODE_PRIVATE).getString("userType", null);
        return "A".equals(type);
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /** Keeps the device id for the next start. */
    public void saveDeviceInfoForImei() {
        getSharedPreferences("device", MODE_PRIVATE).edit().putString("imei", imei).apply();
    }
}
