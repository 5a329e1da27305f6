package com.obraren.sceneadsdk.base.common.ad;

/**
 * Stand-in for the ad SDK's ad request (an ad service, not rebuilt here): the ad position asked for.
 */
public class SceneAdRequest {
    private final String adPosId;

    public SceneAdRequest(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getAdPosId() {
        return adPosId;
    }
}
