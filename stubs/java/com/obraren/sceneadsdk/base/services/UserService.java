package com.obraren.sceneadsdk.base.services;

import android.util.Log;

import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;

import java.util.UUID;

import unnamed.NetResponse;

/**
 * Stand-in for the ad SDK's sign-in (a service, not rebuilt here): a login signs this device in at
 * once with a new user id, which it keeps for the rest of the process.
 */
public class UserService implements IUserService {
    private WxUserLoginResult user;

    @Override
    public WxUserLoginResult getWxUserInfo() {
        return user;
    }

    @Override
    public void loginByAdHead(NetResponse.SuccessListener<WxUserLoginResult> success, NetResponse.ErrorListener error) {
        user = new WxUserLoginResult("u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        Log.d("SceneAdSdk", "login (stand-in): user " + user.getUserId());
        success.onResponse(user);
    }
}
