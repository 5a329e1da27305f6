package com.obraren.sceneadsdk.base.services;

import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;

import unnamed.NetResponse;

/**
 * Stand-in for the ad SDK's sign-in service (a service, not rebuilt here); {@link UserService} is
 * the stand-in behind it.
 */
public interface IUserService {

    /** The signed-in user, or null before a login. */
    WxUserLoginResult getWxUserInfo();

    /** Signs this device in and hands the result to success (or the reason to error). */
    void loginByAdHead(NetResponse.SuccessListener<WxUserLoginResult> success, NetResponse.ErrorListener error);
}
