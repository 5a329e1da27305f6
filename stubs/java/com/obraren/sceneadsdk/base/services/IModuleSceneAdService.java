package com.obraren.sceneadsdk.base.services;

/**
 * Stand-in for the ad SDK's module service (an ad service, not rebuilt here): the versions of the
 * ad SDK and of its ad sources, which the content SDK checks. {@link SceneAdService} is behind it.
 */
public interface IModuleSceneAdService {

    int getSDKVersionCode();

    /** Version code of the ad SDK's source for one platform (e.g. "baidu"), 0 when it has none. */
    int getAdSourceVersionCode(String platform);
}
