package unnamed;

/**
 * Stand-in for the ad SDK's listener (an ad service, not rebuilt here): what a loader reports.
 * Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(String error) {
    }

    public void onAdShowed() {
    }

    public void onAdShowFailed() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onVideoFinish() {
    }
}
