package com.obraren.sceneadsdk.base.beans.wx;

/**
 * Stand-in for the ad SDK's sign-in result (sign-in is a service, not rebuilt here): the user id
 * the stand-in login gave out.
 */
public class WxUserLoginResult {
    private final String userId;

    public WxUserLoginResult(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
