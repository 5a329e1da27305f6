/*
 * Puts a native ad into a container view and sets the container's height to match the ad. When the
 * ad supplies its own view, that view is moved into the container. On that view's first global
 * layout, the container height is recalculated from the view's shape and imageStyle. Otherwise the
 * first image URL is loaded with a listener: on success it posts showBitmap to the container, and
 * on failure it retries once. showBitmap derives the height from the container width and the
 * bitmap's aspect ratio, and waits for the image view's layout if the width is still zero.
 */
package com.obraren.sceneadsdk.adcore.ad.view.banner_render;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.view.RoundImageView;
import com.obraren.sceneadsdk.adcore.utils.common.ViewUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.eq2;
import unnamed.gp2;
import unnamed.hq2;
import unnamed.l54;
import unnamed.rh4;

/**
 * 优化横幅广告样式
 */
public class AdvancedBannerRender extends l54 {

    public static final String TAG = "BannerRender";

    /**
     * Renders use the horizontal style until guochongshixiao890000(int) changes it.
     */
    public static final int DEFAULT_IMAGE_STYLE = ImageStyle.HORIZONTAL;

    /**
     * 广告容器
     */
    public ViewGroup container;

    /**
     * autoCircle takes priority over every corner setting in createImageView. cornerRadius applies
     * only when it is above zero, so the -1 set by the constructors means no uniform rounding.
     */
    public boolean autoCircle;
    public int cornerRadius;
    /**
     * Counts failed image loads for this render; only the constructors set it back to zero.
     */
    public int retryCount;
    public int cornerTopLeft;
    public int cornerBottomRight;
    public int cornerTopRight;
    public int cornerBottomLeft;
    /**
     * Only the four-corner constructor sets this, and it is what lets the per-corner values reach
     * the image view.
     */
    public boolean useCustomCorner;

    public @ImageStyle
    int imageStyle = DEFAULT_IMAGE_STYLE;

    /**
     * Together these allow only one layout-change listener to be added while the container has no
     * width, and only that listener's first callback runs showBitmap again.
     */
    public boolean layoutListenerAdded = false;
    public final AtomicInteger layoutChangeCounter = new AtomicInteger(0);

    /**
     * The listener and URL are kept in fields so a retry can reload the same URL with the same
     * listener.
     */
    public eq2 loadingListener;
    public String imageUrl;

    /**
     * Only HORIZONTAL is treated as landscape; in the layout listener UNSPECIFY behaves like
     * VERTICAL.
     */
    public @interface ImageStyle {

        int UNSPECIFY = 0;
        /**
         * 横版
         */
        int HORIZONTAL = 1;
        /**
         * 竖版
         */
        int VERTICAL = 2;
    }

    public AdvancedBannerRender(ViewGroup container) {
        this(container, false);
    }

    public AdvancedBannerRender(ViewGroup container, boolean autoCircle) {
        // A radius of -1 disables uniform rounding, so this gives a plain image view unless
        // autoCircle is set.
        this(container, autoCircle, -1);
    }

    /**
     * 圆角值
     *
     * @param container
     * @param corner
     */
    public AdvancedBannerRender(ViewGroup container, int corner) {
        this(container, false, corner);
    }

    /**
     * 四个角的圆角值
     *
     * @param container
     * @param cornerT
     * @param cornerR
     * @param cornerB
     * @param cornerL
     */
    public AdvancedBannerRender(ViewGroup container, int cornerT, int cornerR, int cornerB, int cornerL) {
        this.container = container;
        this.autoCircle = false;
        // cornerRadius is set to -1 so createImageView skips the uniform-radius branch and uses
        // the per-corner branch.
        this.useCustomCorner = true;
        this.cornerRadius = -1;
        this.cornerTopLeft = cornerT;
        this.cornerTopRight = cornerR;
        this.cornerBottomRight = cornerB;
        this.cornerBottomLeft = cornerL;
        this.retryCount = 0;
    }

    /**
     * imageStyle is read only when the load or layout callbacks run, so it must be set before they
     * fire to have any effect.
     */
    public void guochongshixiao890000(@ImageStyle int imageStyle) {
        this.imageStyle = imageStyle;
    }

    public AdvancedBannerRender(ViewGroup container, boolean autoCircle, int corner) {
        this.container = container;
        this.autoCircle = autoCircle;
        this.cornerRadius = corner;
        this.retryCount = 0;
    }

    @Override
    public void guochongshixiao890000(NativeAd<?> nativeAd) {
        if (container == null || nativeAd == null) {
            return;
        }
        View advancedView = nativeAd.getAdvancedView();
        if (advancedView == null) {
            List<String> list = nativeAd.getImageUrlList();
            // With neither its own view nor an image URL, the ad adds nothing to the container.
            if (list == null || list.size() == 0) {
                return;
            }
            final ImageView imageView = createImageView();
            // Only the first URL is used; the rest of the list is ignored.
            imageUrl = list.get(0);
            LogUtils.logi(TAG, "render banner ad by img url " + imageUrl);
            loadingListener = new hq2() {

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The bitmap is applied through container.post so the view work runs on the UI
                    // thread, whichever thread delivers the callback.
                    container.post(() -> showBitmap(loadedImage, imageView));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    retryRender();
                }
            };
            loadImageByLoader();
            container.addView(imageView);
        } else {
            // A view that still has a parent cannot be added to another one, and addView would
            // throw, so it is detached first.
            ViewUtils.removeParent(advancedView);
            container.addView(advancedView);
            addLayoutListener(advancedView);
        }
    }

    public ImageView createImageView() {
        final ImageView iv;
        // Branches are checked in priority order: circle, uniform radius, per-corner, then a plain
        // ImageView. Every result uses CENTER_CROP.
        if (autoCircle) {
            iv = new RoundImageView(container.getContext());
            ((RoundImageView) iv).setAutoCircle(true);
        } else if (cornerRadius > 0) {
            iv = new RoundImageView(container.getContext());
            ((RoundImageView) iv).setCusCorner(cornerRadius);
        } else if (useCustomCorner) {
            iv = new RoundImageView(container.getContext());
            ((RoundImageView) iv).guochongshixiao890000(cornerTopLeft, cornerBottomLeft,
                    cornerTopRight, cornerBottomRight);
        } else {
            iv = new ImageView(container.getContext());
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    private void retryRender() {
        retryCount++;
        LogUtils.logi(TAG, "render ad banner fail and retry ，current retry time : " + retryCount);
        // The first failure sets the count to 1 and reloads; the second sets it to 2 and stops, so
        // there is at most one retry.
        if (retryCount > 1) {
            LogUtils.loge(TAG, "render ad banner fail and retry fail : retry max times");
            return;
        }
        LogUtils.logi(TAG, "render ad banner faile and start retry");
        loadImageByLoader();
    }

    private void loadImageByLoader() {
        // An empty URL starts no load, so neither callback fires.
        if (!TextUtils.isEmpty(imageUrl)) {
            gp2.guochongshixiao895642().guochongshixiao890000(imageUrl, rh4.guochongshixiao890000(), loadingListener);
        }
    }

    private void addLayoutListener(final View target) {
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the height is adjusted
                // only once per render.
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int vw = target.getWidth();
                int vh = target.getHeight();
                double imgRate = 1.0 * vw / vh;

                boolean vertical = imageStyle != ImageStyle.HORIZONTAL;
                // Example with a 1080-wide container: a 1080x400 ad view in VERTICAL style gets
                // rate 9/16 and height 1920, while in HORIZONTAL style it keeps rate 2.7 and
                // height 400. A view taller than it is wide, in HORIZONTAL style, is forced to
                // about 16:9, which gives 607.
                if (vh < vw) {
                    if (vertical) {
                        imgRate = (double) 9 / (double) 16;
                    }
                } else {
                    if (!vertical) {
                        imgRate = 1.7777777910232544;
                    }
                }

                int containerWidth = container.getWidth();
                int targetHeight = (int) ((float) containerWidth / imgRate);
                int containerHeight = container.getHeight();

                LogUtils.logi(TAG, "img width : " + vw + ", img height : " + vh);
                LogUtils.logi(TAG, "view width : " + containerWidth + ", view height : " + containerHeight);

                // requestLayout is skipped when the height already matches, which avoids a
                // needless layout pass.
                if (targetHeight != containerHeight) {
                    LogUtils.logi(TAG, "更新高度 from : " + containerHeight + " to " + targetHeight);
                    container.getLayoutParams().height = targetHeight;
                    container.requestLayout();
                }

            }
        });
    }

    private void showBitmap(final Bitmap loadedImage, final ImageView iv) {
        LogUtils.logi(TAG, "tryAndShow ");
        int vw = loadedImage.getWidth();
        int vh = loadedImage.getHeight();

        int containerWidth = container.getWidth();
        // A zero width means the container has not been laid out yet, so the height cannot be
        // derived.
        if (containerWidth != 0) {
            int targetHeight = 0;
            int ratioHeight = (int) (containerWidth / 1.7777778f);

            double aspectRatio = 1.0 * vw / vh;
            // Ratios up to 0.8 count as tall or square images. Example with width 1080:
            // ratioHeight is 607; a 600x800 image in HORIZONTAL style gets 607, while a 1200x600
            // image gets 1080/2 = 540.
            boolean isSquareImg = aspectRatio <= 0.8;
            if (imageStyle == ImageStyle.HORIZONTAL && isSquareImg) {
                //计算为16:9比例的高度
                targetHeight = ratioHeight;
                LogUtils.logi(TAG, "使用16:9比例的高度 " + targetHeight);
            } else {
                int imgHeight = (int) (containerWidth / aspectRatio);
                targetHeight = imgHeight;
                LogUtils.logi(TAG, "使用图片比例的高度 " + targetHeight);
            }

            LogUtils.logi(TAG, "img width : " + vw + ", img height : " + vh
                    + ", view width : " + containerWidth + ", view height : " + targetHeight);

            // The height is written even when it equals ratioHeight, and a layout is requested
            // only when it differs. This relies on the container's layout params already existing.
            container.getLayoutParams().height = targetHeight;
            if (ratioHeight != targetHeight) {
                LogUtils.logi(TAG, "update render banner height from : " + ratioHeight + " to " + targetHeight);
                container.requestLayout();
            }

        } else {
            if (!layoutListenerAdded) {
                LogUtils.logi(TAG, "tryAndShow viewWidth == 0");
                layoutListenerAdded = true;
                iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left,
                                               int top,
                                               int right,
                                               int bottom,
                                               int oldLeft,
                                               int oldTop,
                                               int oldRight,
                                               int oldBottom) {
                        LogUtils.logi(TAG, "onLayoutChangeListener "
                                + left + "," + top + "," + right + "," + bottom);
                        // The listener removes itself and the counter also guards it, so
                        // showBitmap is called again at most once.
                        iv.removeOnLayoutChangeListener(this);
                        int count = layoutChangeCounter.getAndIncrement();
                        if (count == 0) {
                            // The repeated call reads the container width again. If the width is
                            // still zero, no new listener is added, because layoutListenerAdded is
                            // already true.
                            showBitmap(loadedImage, iv);
                        }
                    }
                });
            }
        }
        // The bitmap is shown right away in both branches; only the container height waits for
        // layout.
        iv.setImageBitmap(loadedImage);
    }

}
