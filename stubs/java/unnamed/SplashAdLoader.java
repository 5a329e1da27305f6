package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;

/**
 * Stand-in for the ad SDK's ad loader (an ad service, not rebuilt here; there is no ad network).
 * load() reports loaded; show() puts a plain placeholder view into the params' container (if any),
 * reports shown, and after {@link #SHOW_MILLIS} removes it and reports closed. With {@link #fill}
 * false, load() reports a failure instead (the no-fill path).
 */
public class SplashAdLoader {
    /** Switch: false makes every load fail (no fill). */
    public static boolean fill = true;
    /** How long a shown ad stays up before it closes. */
    public static long SHOW_MILLIS = 3000;
    /** The ECPM reported for every ad. */
    public static double ecpm = 12.5;

    /** What the SDK reports about a loaded ad. */
    public static class AdInfo {
        private final double ecpm;

        AdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        public double getEcpm() {
            return ecpm;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final AdListener listener;
    private AdInfo adInfo;
    private TextView adView;
    private boolean destroyed;

    public SplashAdLoader(Activity activity, SceneAdRequest request, AdWorkerParams params, AdListener listener) {
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (fill) {
                adInfo = new AdInfo(ecpm);
                listener.onAdLoaded();
            } else {
                listener.onAdFailed("no fill (stand-in)");
            }
        });
    }

    public void show(Activity activity) {
        if (adInfo == null || destroyed) {
            if (listener != null) {
                listener.onAdShowFailed();
            }
            return;
        }
        ViewGroup container = params == null ? null : params.getBannerContainer();
        if (container != null) {
            adView = new TextView(activity);
            adView.setText("广告 " + getAdPositionId());
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.rgb(255, 193, 7));
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (listener != null) {
            listener.onAdShowed();
        }
        handler.postDelayed(() -> {
            removeView();
            if (listener != null) {
                listener.onAdClosed();
            }
        }, SHOW_MILLIS);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getAdPositionId() {
        return request == null ? null : request.getAdPosId();
    }

    private void removeView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
