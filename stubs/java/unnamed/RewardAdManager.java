package unnamed;

import android.app.Activity;
import android.util.Log;

import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's reward-video preloader (an ad service, not rebuilt here): it keeps the
 * ad positions asked to be preloaded.
 */
public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();
    public final Set<String> preloaded = new LinkedHashSet<>();

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Activity activity, SceneAdRequest request, boolean preload) {
        preloaded.add(request.getAdPosId());
        Log.d("RewardAdManager", "load " + request.getAdPosId() + " (stand-in)");
    }
}
