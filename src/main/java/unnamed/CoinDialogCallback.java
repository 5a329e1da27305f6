package unnamed;

import com.obraren.callshow.fragment.RecommendShowFragment;

/**
 * The feed's coin dialog buttons: double plays the double-reward video for the task type.
 */
public class CoinDialogCallback {
    private final RecommendShowFragment fragment;
    private final int type;

    public CoinDialogCallback(RecommendShowFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    public void onDouble() {
        RecommendShowFragment.showDoubleRewardAd(fragment, type);
    }

    public void onClose() {
    }
}
