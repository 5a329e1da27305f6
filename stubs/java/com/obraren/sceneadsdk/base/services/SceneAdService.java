package com.obraren.sceneadsdk.base.services;

/**
 * Stand-in for the ad SDK's module service (an ad service, not rebuilt here): it reports the
 * versions the stand-in ad SDK stands for, 2.1.0 (610) with a Baidu source 2.0.5.1 (205).
 */
public class SceneAdService implements IModuleSceneAdService {

    @Override
    public int getSDKVersionCode() {
        return 610;
    }

    @Override
    public int getAdSourceVersionCode(String platform) {
        return "baidu".equals(platform) ? 205 : 0;
    }
}
