package unnamed;

import android.app.Activity;
import android.util.Log;

import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;

/**
 * Stand-in for the ad SDK's reward-video preloader (an ad service, not rebuilt here): it logs the
 * ad positions asked to be preloaded.
 */
public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Activity activity, SceneAdRequest request, boolean preload) {
        Log.d("RewardAdManager", "load " + request.getAdPosId() + " (stand-in)");
    }
}
