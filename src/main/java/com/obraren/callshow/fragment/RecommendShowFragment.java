/*
 * Drives the recommended-theme feed: a vertical, page-snapping RecyclerView of themes loaded
 * through a ThemeLoader, with one shared VideoPlayerView moved into whichever row settles as the
 * first visible one. Taps on a row's buttons start flows that set the theme as call show,
 * wallpaper or ring. Each flow checks or requests permissions, may play a rewarded or
 * loader-driven ad first, then applies the setting through PendingTaskQueue and reports the
 * outcome to the task endpoint and the analytics logger. Per-position flags in three
 * LongSparseArrays remember which rows have already passed their unlock, wallpaper or ring ad.
 * Static accessors expose private state to helper callback classes, and EventBus messages and
 * activity results feed outcomes back into these flows.
 */
package com.obraren.callshow.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.annimon.stream.Optional;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.ContactSelectActivity;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.SignInRespone;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.dialog.ClearCallShowDialog;
import com.obraren.callshow.dialog.CommonCoinDialog;
import com.obraren.callshow.dialog.CommonSetSuccessDialog;
import com.obraren.callshow.dialog.IsSetThemeDialog;
import com.obraren.callshow.dialog.PermissionTipsDialog;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.PermissionDisagreeTipsDialog;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.wallpapersdk.service.VideoWallpaperService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityRouter;
import unnamed.AdConfigManager;
import unnamed.AdListener;
import unnamed.AdSdkManager;
import unnamed.ClickUtil;
import unnamed.CoinDialogCallback;
import unnamed.ConnectionUtil;
import unnamed.ContactUtil;
import unnamed.CountDownHelper;
import unnamed.EventBusHelper;
import unnamed.EventMessage;
import unnamed.GuideHelper;
import unnamed.MetaDataUtils;
import unnamed.PendingTaskQueue;
import unnamed.PermissionChecker2;
import unnamed.PermissionHelper;
import unnamed.PermissionLogger;
import unnamed.PermissionResult;
import unnamed.PermissionStore;
import unnamed.PermissionUtil;
import unnamed.RingPermissionCallback;
import unnamed.SetThemeDialogCallback;
import unnamed.SetWallpaperHelper;
import unnamed.SharedThemeHolder;
import unnamed.SplashAdLoader;
import unnamed.ThemeEventMessage;
import unnamed.ThemeLoader;
import unnamed.ThreadUtil;
import unnamed.ToastUtils;
import unnamed.UserPrefs;
import unnamed.WallpaperPermissionCallback;

@SuppressLint("NonConstantResourceId")
public class RecommendShowFragment extends BaseFragment {

    /**
     * Passed to SetWallpaperHelper in startWallpaperSet; onActivityResult then decides success by
     * asking SetWallpaperHelper whether the wallpaper is active, not by the result code.
     */
    public static final int REQUEST_CODE_SET_WALLPAPER = 1000;
    /**
     * Request code checked in onActivityResult to resume the ring flow after a permission screen
     * returns.
     */
    public static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * Built once by showThemeSelectDialog and reused on later calls; onActivityResult for request
     * 64 reads its default radio button and returns early while this is still null.
     */
    public BottomSheetDialog selectDialog;
    /**
     * Shared by the close, confirm, guide-confirm and guide views of selectDialog; it is built
     * with both radio groups so it can read the user's choices when a button is pressed.
     */
    public View.OnClickListener selectClickListener;
    /**
     * Last reward returned by completeTask; doubleRewardCoins reads its detail id, type and point
     * value from here and does nothing while it is null.
     */
    public AddCoinData.AddCoinInfo coinInfo;
    /**
     * Running total of points gained in this fragment instance, raised by completeTask and again
     * by doubleRewardCoins.
     */
    public long earnedPoints;
    public ThemeDetailsAdapter adapter;
    /**
     * One player shared by all rows; playVideoInView detaches it from its previous parent before
     * adding it to the new row, because a View can have only one parent.
     */
    public VideoPlayerView playerView;
    /**
     * Backing list handed to the adapter by reference; onThemeListLoaded clears and refills it in
     * place so the adapter sees the new items after notifyDataSetChanged.
     */
    public List<ThemeData> themes;
    /**
     * Starting position for both the adapter and the initial scroll; initView sets it to 0.
     */
    public int currentIndex;
    public LinearLayoutManager layoutManager;
    /**
     * Theme fixed by recordCurrentTheme; applyTheme, setSelectedTheme and onCallShowSetSuccess act
     * on this field rather than on the visible row, so it must be set before those run.
     */
    public ThemeData currentTheme;
    /**
     * Loader obtained with the key "recommend_show"; this fragment registers under its page key
     * for list results in initView and unregisters in onDestroy.
     */
    public ThemeLoader themeLoader;
    /**
     * Overlay shown and hidden together with mLottieView by showLoadingLottie and
     * hideLoadingLottie.
     */
    @BindView(R.id.loading_set_show)
    public LinearLayout loadingSetShow;
    /**
     * Ad loader released in onDestroy if still held.
     */
    public SplashAdLoader pendingAd;
    @BindView(R.id.loadFailView)
    public LoadFailView mLoadFailView;
    @BindView(R.id.lottie_view)
    public LottieAnimationView mLottieView;
    @BindView(R.id.activity_video_recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R.id.theme_list_smartrefreshlayout)
    public SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Holds the current loader-driven ad for the unlock, ring or wallpaper flow; each of the three
     * loaders destroys the previous instance first, so at most one such ad is alive at a time.
     */
    public SplashAdLoader adWorker;
    /**
     * When true, the set-show tap opens main tab 7 instead of starting a set flow, and
     * playVideoInView relabels both set buttons.
     */
    public boolean isCallShowEnabled;
    /**
     * Set by both refresh listeners and through setRefreshing; after a load, onThemeListLoaded
     * replays the current row and resumes only while it is true, then clears it.
     */
    public boolean isRefreshing;
    /**
     * Filled from the contact-picker result for request 64; null or empty makes applyTheme take
     * the all-callers path.
     */
    public ArrayList<ContactInfo> selectedContacts;
    @BindView(R.id.view_video_item_redpackage)
    public TextView tvRedPackage;
    @BindView(R.id.tv_permission_toast)
    public TextView tvToast;
    /**
     * Created lazily by startRedPackageCountdown, cancelled and reused on later starts, and
     * cancelled in onDestroy.
     */
    public CountDownHelper countDownTimer;
    public final String TAG = RecommendShowFragment.class.getName();
    /**
     * Per-position flags shared with the adapter through setSetShowStates; a position with no
     * entry reads as false, and the set-show click handler branches on this value.
     */
    public LongSparseArray<Boolean> setShowStates = new LongSparseArray<>();
    /**
     * True once the wallpaper ad at that position was closed; startWallpaperSet then finishes the
     * wallpaper without the ad for that position.
     */
    public LongSparseArray<Boolean> wallpaperAdStates = new LongSparseArray<>();
    /**
     * True once the ring ad at that position was closed by the user.
     */
    public LongSparseArray<Boolean> ringAdStates = new LongSparseArray<>();
    /**
     * Passed to PendingTaskQueue when the theme is applied; helpers change it through
     * setKeepDeviceRing.
     */
    public boolean keepDeviceRing = true;
    /**
     * While true, applyTheme ignores selectedContacts and sets the theme for all callers.
     */
    public boolean useDefaultSetting = true;
    /**
     * Tracks onResume and onPause, including the direct calls made by this class; EventBus message
     * 20 is ignored while it is false.
     */
    public boolean isResumed = false;
    /**
     * Mirrors setUserVisibleHint; EventBus cases 601, 460 and 461 are dropped while it is false,
     * and showAdThenApply and showAdThenRecord set it to true.
     */
    public boolean isVisibleToUser = false;
    /**
     * Becomes true after the first sign-in response arrives; onResume reloads the red-package
     * state only after that.
     */
    public boolean redPackageSigned = false;

    // 供本页面的辅助类访问内部状态
    public static boolean isCurrentItemAd(RecommendShowFragment fragment) {
        return fragment.isCurrentItemAd();
    }

    public static VideoPlayerView getPlayerView(RecommendShowFragment fragment) {
        return fragment.playerView;
    }

    public static BottomSheetDialog getSelectDialog(RecommendShowFragment fragment) {
        return fragment.selectDialog;
    }

    public static String getLogTag(RecommendShowFragment fragment) {
        return fragment.TAG;
    }

    public static void hideLoadingLottie(RecommendShowFragment fragment) {
        fragment.hideLoadingLottie();
    }

    public static LongSparseArray<Boolean> getSetShowStates(RecommendShowFragment fragment) {
        return fragment.setShowStates;
    }

    public static ThemeDetailsAdapter getAdapter(RecommendShowFragment fragment) {
        return fragment.adapter;
    }

    public static SplashAdLoader getAdWorker(RecommendShowFragment fragment) {
        return fragment.adWorker;
    }

    public static int getFirstVisiblePosition(RecommendShowFragment fragment) {
        return fragment.getFirstVisiblePosition();
    }

    public static LinearLayoutManager getLayoutManager(RecommendShowFragment fragment) {
        return fragment.layoutManager;
    }

    public static LongSparseArray<Boolean> getWallpaperAdStates(RecommendShowFragment fragment) {
        return fragment.wallpaperAdStates;
    }

    public static void setRingWithClearPrompt(RecommendShowFragment fragment) {
        fragment.setRingWithClearPrompt();
    }

    public static LongSparseArray<Boolean> getRingAdStates(RecommendShowFragment fragment) {
        return fragment.ringAdStates;
    }

    public static void hideToast(RecommendShowFragment fragment) {
        fragment.hideToast();
    }

    public static void startWallpaperSetting(RecommendShowFragment fragment) {
        fragment.startWallpaperSetting();
    }

    public static void loadRingSetAd(RecommendShowFragment fragment) {
        fragment.loadRingSetAd();
    }

    public static boolean isCallShowEnabled(RecommendShowFragment fragment) {
        return fragment.isCallShowEnabled;
    }

    public static void loadCallShowUnlockAd(RecommendShowFragment fragment) {
        fragment.loadCallShowUnlockAd();
    }

    public static boolean isRefreshing(RecommendShowFragment fragment) {
        return fragment.isRefreshing;
    }

    public static ThemeLoader getThemeLoader(RecommendShowFragment fragment) {
        return fragment.themeLoader;
    }

    public static VideoItemView getCurrentVideoItem(RecommendShowFragment fragment) {
        return fragment.getCurrentVideoItem();
    }

    public static ThemeData getCurrentTheme(RecommendShowFragment fragment) {
        return fragment.getCurrentTheme();
    }

    public static void recordCurrentTheme(RecommendShowFragment fragment) {
        fragment.recordCurrentTheme();
    }

    public static void setCurrentRing(RecommendShowFragment fragment) {
        fragment.setCurrentRing();
    }

    public static boolean setKeepDeviceRing(RecommendShowFragment fragment, boolean keepDeviceRing) {
        fragment.keepDeviceRing = keepDeviceRing;
        return keepDeviceRing;
    }

    public static void applyTheme(RecommendShowFragment fragment, boolean keepDeviceRing) {
        fragment.applyTheme(keepDeviceRing);
    }

    public static boolean setRefreshing(RecommendShowFragment fragment, boolean isRefreshing) {
        fragment.isRefreshing = isRefreshing;
        return isRefreshing;
    }

    public static boolean setUseDefaultSetting(RecommendShowFragment fragment, boolean useDefaultSetting) {
        fragment.useDefaultSetting = useDefaultSetting;
        return useDefaultSetting;
    }

    public static BottomSheetDialog setSelectDialog(RecommendShowFragment fragment, BottomSheetDialog dialog) {
        fragment.selectDialog = dialog;
        return dialog;
    }

    public static void finishWallpaperSet(RecommendShowFragment fragment, Activity activity) {
        fragment.finishWallpaperSet(activity);
    }

    public static void checkNecessaryPermissions(RecommendShowFragment fragment, Runnable runnable) {
        fragment.checkNecessaryPermissions(runnable);
    }

    public static void showDoubleRewardAd(RecommendShowFragment fragment, int type) {
        fragment.showDoubleRewardAd(type);
    }

    @Nullable
    private ThemeData getCurrentTheme() {
        // findFirstVisibleItemPosition returns -1 when no row is laid out; the range check turns
        // that, or a position past a shortened list, into null.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem < 0 || firstVisibleItem >= themes.size()) {
            return null;
        }
        return themes.get(firstVisibleItem);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_show;
    }

    private void dismissAdIfNeeded() {
        if (pendingAd == null) {
            return;
        }
        if (isCurrentAdShowing()) {
            return;
        }
        pendingAd.destroy();
        clearAdContainer();
        pendingAd = null;
    }

    private void clearAdContainer() {
        Optional.ofNullable((View) getCurrentItemView().findViewById(R.id.item_advertisement_container))
                .ifPresent(view -> {
                    ((ViewGroup) view).removeAllViews();
                });
    }

    @Nullable
    private VideoItemView getCurrentVideoItem() {
        // Ad rows use a different view type, so the cast to VideoItemView is made only after
        // isCurrentItemAd rules them out; a null from findViewByPosition passes through the cast
        // as null.
        if (isCurrentItemAd()) {
            return null;
        } else {
            return (VideoItemView) getCurrentItemView();
        }
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    private View getCurrentItemView() {
        // findViewByPosition returns null for -1 or for a position that has no laid-out view.
        return layoutManager.findViewByPosition(getFirstVisiblePosition());
    }

    private void openAdDetails() {
        // With no visible row there is nothing to open.
        ThemeData data = getCurrentTheme();
        if (data == null) {
            return;
        }
        // SDK 广告直接点击广告容器，其他广告按跳转配置打开
        if (Optional.ofNullable(data.getAdvertisement())
                .mapToBoolean(Advertisement::isSdkAd)
                .orElse(false)) {
            Optional.ofNullable((View) getCurrentItemView().findViewById(R.id.item_advertisement_container))
                    .ifPresent(View::performClick);
            return;
        }
        // Non-SDK ads are described as a JSON redirect with redirectType, an optional redirectUrl
        // array and redirectId, and handed to ActivityRouter as a string. Example: URLs ["a","b"]
        // give {"redirectType":…,"redirectUrl":["a","b"],"redirectId":…}; with no URL list the
        // redirectUrl key is left out.
        JSONObject object = new JSONObject();
        Advertisement advertisement = data.getAdvertisement();
        try {
            object.put("redirectType", advertisement.getRedirectType());
            if (advertisement.getRedirectUrls() != null) {
                JSONArray array = new JSONArray();
                for (String url : advertisement.getRedirectUrls()) {
                    array.put(url);
                }
                object.put("redirectUrl", array);
            }
            object.put("redirectId", advertisement.getRedirectId());
            ActivityRouter.handleRedirect(getActivity(), object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏提示
     */
    private void hideToast() {
        // Clears the tip that showStoreCheckTip made visible; the permission callbacks call it
        // after their toast.
        if (tvToast.getVisibility() != View.GONE) {
            tvToast.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化刷新布局
     */
    private void initRefreshViews() {
        mLoadFailView.setOnRefreshListener(new LoadFailView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pauses playback first so the current video stops while the list reloads;
                // onThemeListLoaded later replays and resumes because isRefreshing is set here.
                RecommendShowFragment.this.onPause();
                hideLoadingDialog();
                mLoadFailView.hide();
                isRefreshing = true;
                showLoadingDialog("正在重新加载");
                themeLoader.loadData();
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh follows the same steps as the retry button, without the loading
                // dialog, since the refresh header shows progress.
                RecommendShowFragment.this.onPause();
                isRefreshing = true;
                themeLoader.loadData();
            }
        });
        mSmartRefreshLayout.setEnableRefresh(true);
        // Load-more is off; the whole list comes from one loadData call.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getActivity()));
    }


    private boolean isCurrentItemAd() {
        // getThemeAt makes an empty list or an unlaid-out list count as not an ad.
        ThemeData data = getThemeAt(layoutManager.findFirstVisibleItemPosition());
        return data != null && data.isAdView();
    }

    private boolean isCurrentAdShowing() {
        if (pendingAd == null) {
            return false;
        }
        String currentAdId = Optional.ofNullable(getCurrentTheme())
                .map(ThemeData::getAdvertisement)
                .map(Advertisement::getRedirectId)
                .orElse("");
        return Objects.equals(currentAdId, pendingAd.getAdPositionId());
    }

    @OnClick(R.id.view_video_item_redpackage)
    public void onRedPackageClick(View view) {
        // Bound by ButterKnife to the red-package label; it only posts EventBus code 13 and logs
        // the click, so the reaction happens in whoever handles code 13.
        EventBusHelper.post(13);
        PermissionLogger.trackClick("首页-推荐", "拆红包", "");
    }

    private void showDoubleRewardAd(int type) {
        // type picks the reward-ad slot: 3 uses ad type 46 and id "715", 4 uses 47 and "716", and
        // any other value, 5 included, uses 48 and "717".
        int adType;
        String adId;
        if (type == 3) {
            adType = 46;
            adId = "715";
        } else if (type == 4) {
            adType = 47;
            adId = "716";
        } else {
            adType = 48;
            adId = "717";
        }
        // The coins are doubled only when the ad reports success; any other outcome leaves the
        // totals as they are.
        AdConfigManager.getInstance().showDoubleRewardVideo(adId, adType, getActivity(), success -> {
            if (success) {
                doubleRewardCoins(type);
            }
        });
    }

    private void reportThemeExposure(int position) {
        if (position < 0 || position >= themes.size()) {
            return;
        }
        ThemeData data = getThemeAt(position);
        if (data == null) {
            return;
        }
        PermissionLogger.trackThemeExposure(map -> {
            map.put("cs_app_template_type", data.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", data.getCategoryName());
            map.put("cs_app_template_name", data.getTitle());
            map.put("cs_app_template_id", data.getId());
            map.put("cs_app_template_index", position);
            map.put("cs_app_template_source", "推荐");
        });
    }

    private void reportThemeDetail(int position) {
        // Called from playVideoInView each time a row receives the player.
        ThemeData data = getThemeAt(position);
        if (data == null) {
            return;
        }
        PermissionLogger.trackThemeView(data, position, "详情页");
    }

    private void requestCallPermission() {
        PermissionHelper.requestCallShowPermission((AppCompatActivity) getActivity(), "推荐页", new PermissionHelper.ResultCallback() {
            @Override
            public void onGranted(PermissionResult result) {
                ThemeData data = getCurrentTheme();
                if (data == null || data.isUnavailable()) {
                    return;
                }
                if (PermissionChecker2.hasAllPermissions()) {
                    recordCurrentTheme();
                } else {
                    AdSdkManager.getInstance().requestCallShowPermission(RecommendShowFragment.this, 100);
                }
            }

            @Override
            public void onDenied(PermissionResult result) {

            }
        });
    }

    private void applyAfterPermission() {
        checkNecessaryPermissions(this::applyCurrentSetting);
    }

    private void setSelectedTheme() {
        // Needs currentTheme from recordCurrentTheme; the selection dialog opens only when
        // checkNecessaryPermissions runs its action.
        if (currentTheme == null) {
            return;
        }
        checkNecessaryPermissions(() -> showThemeSelectDialog(currentTheme));
    }

    /**
     * 查询红包领取状态
     */
    private void loadRedPackageState() {
        // Store-check mode skips the request entirely, so the label keeps its layout state and
        // redPackageSigned stays false.
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            return;
        }
        RequestUtil.requestSignInInfo(response -> {
            // The response can arrive after the fragment is gone, so it returns before touching
            // any view.
            if (isDestroy()) {
                return;
            }
            if (response != null && response.orElse(null) != null
                    && response.orElse(null).getData() != null) {
                SignInRespone.DataBean data = response.orElse(null).getData();
                // coinState 0 starts a countdown from getReceiveCoinTimeMillis; any other state
                // shows the claim text at once.
                if (data.getCoinState() == 0) {
                    startRedPackageCountdown(data.getReceiveCoinTimeMillis());
                } else {
                    tvRedPackage.setVisibility(View.VISIBLE);
                    tvRedPackage.setText("领红包");
                }
            }
            // Set even when the response or its data is empty, which lets onResume refresh the
            // state on every later resume.
            redPackageSigned = true;
        });
    }

    private void applyCurrentSetting() {
        applyTheme(keepDeviceRing);
    }

    private void recordCurrentTheme() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem < 0 || firstVisibleItem >= themes.size()) {
            return;
        }
        // Fixes currentTheme to the visible row; later steps read the field, so scrolling during
        // the permission flow does not change which theme gets applied.
        currentTheme = themes.get(firstVisibleItem);
        if (currentTheme == null) {
            return;
        }
        ThemeData data = currentTheme;
        // Posts actionType 2 for the template to the like-or-use counter; the result callback is
        // empty, so a failed post does not stop the flow.
        RequestUtil.post("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class, map -> {
            map.put("templateId", data.getId());
            map.put("actionType", 2);
        }, result -> {
        });
        // Continues into the permission check and then the selection dialog.
        handleThemeUse(data);
    }

    private void setCurrentRing() {
        // The loading dialog is shown before the range check, so the out-of-range path must hide
        // it, which onRingSetFailed does.
        showLoading("设置中...", true);
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem < 0 || firstVisibleItem >= themes.size()) {
            onRingSetFailed();
            return;
        }
        ThemeData data = themes.get(firstVisibleItem);
        // The ring file is prepared asynchronously; the activity is checked again when the path
        // arrives because the user may have left meanwhile.
        PendingTaskQueue.setRing(CallShowApplication.getContext(), data, ringPath -> {
            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                return;
            }
            onRingSetResult(ringPath);
        });
    }

    private void onCallShowSetSuccess() {
        MetaDataUtils.putString("dialogOldUserCallShowRecommendClassifyId", themeLoader.getClassifyId());
        // guideShow is true only for a new user on the new-user task; it is passed to completeTask
        // and also decides the per-position flag stored below.
        boolean guideShow = UserPrefs.isNewUser() && MetaDataUtils.isNewUserTask();
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            CommonSetSuccessDialog.show(getActivity(), "首页-推荐", 3);
        } else {
            // The coin type differs by task mode: 1 under the new-user task, 101 otherwise;
            // store-check mode skips the server task and shows only the plain success dialog.
            if (MetaDataUtils.isNewUserTask()) {
                completeTask(3, guideShow, 1, 0);
            } else {
                completeTask(3, guideShow, 101, 0);
            }
        }

        hideLoadingDialog();

        currentTheme.setCurrent(true);
        // 设置过主题的主题对象保存到内存
        SharedThemeHolder.currentTheme = currentTheme;
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Every row except the first visible one loses its current mark, so the theme list keeps
        // the mark only on the visible row.
        for (int i = 0; i < themes.size(); i++) {
            if (i != firstVisibleItem) {
                themes.get(i).setCurrent(false);
            }
        }
        VideoItemView view = getCurrentVideoItem();
        if (view != null) {
            view.refreshButtons();
            view.setUnlocked(true);
        }

        reportSetResult(true);

        // Stores false for a guided new user and true otherwise; the adapter then receives the
        // updated array.
        setShowStates.put(firstVisibleItem, !guideShow);
        adapter.setSetShowStates(setShowStates);
        // These flags are written last. From here on, the click handler treats the user as a
        // repeat setter (isFirstSet is false).
        MetaDataUtils.putBoolean("isFirstSetShow", false);
        MetaDataUtils.setShowSetTip(false);
    }

    private void onThemeSetSuccess() {
        // Contact-specific success: it shows the success dialog directly and, unlike
        // onCallShowSetSuccess, calls no task endpoint and leaves current marks and
        // SharedThemeHolder untouched.
        CommonSetSuccessDialog.show(getActivity(), "首页-推荐", 3);
        hideLoadingDialog();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        VideoItemView view = getCurrentVideoItem();
        if (view != null) {
            view.refreshButtons();
            view.setUnlocked(true);
        }

        // Read before the flag is cleared below, so the very first set stores false for this
        // position and every later set stores true.
        boolean isFirstSet = MetaDataUtils.getBoolean("isFirstSetShow", true);
        setShowStates.put(firstVisibleItem, !isFirstSet);
        adapter.setSetShowStates(setShowStates);
        MetaDataUtils.putBoolean("isFirstSetShow", false);
        MetaDataUtils.setShowSetTip(false);
    }

    private void onThemeSetFail() {
        hideLoadingDialog();
        // Failure keeps the loading state cleared and logs reason 3 through reportSetResult.
        ToastUtils.showToast("主题设置失败，请重试");
        reportSetResult(false);
    }

    private void onRingSetFailed() {
        hideLoadingDialog();
        Toast.makeText(getActivity(), "铃声设置失败，请重试", Toast.LENGTH_SHORT).show();
    }

    private void onRingSetSuccess() {
        MetaDataUtils.putString("dialogOldUserCallShowRecommendClassifyId", themeLoader.getClassifyId());
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            CommonSetSuccessDialog.show(getActivity(), "首页-推荐", 5);
        } else {
            completeTask(5, false, 103, 0);
        }

        hideLoadingDialog();
        ThemeData data = getCurrentTheme();
        if (data != null) {
            // Records the visible theme's title as the current ring name; with no visible row the
            // stored name is left as it was.
            MetaDataUtils.putString("currentRingName", data.getTitle());
        }
    }

    private void onWallpaperSetFailed() {
        hideLoadingDialog();
        Toast.makeText(getActivity(), "壁纸设置失败，请重试", Toast.LENGTH_SHORT).show();
        // The failure log carries the first-wallpaper flag, the visible position and source code
        // 4.
        PermissionLogger.trackWallpaperSet(getCurrentTheme(), MetaDataUtils.isFirstWallpaperSet(), "推荐页", layoutManager.findFirstVisibleItemPosition(), false, 4);
    }

    private void onWallpaperSetSuccess() {
        MetaDataUtils.putString("dialogOldUserCallShowRecommendClassifyId", themeLoader.getClassifyId());
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            CommonSetSuccessDialog.show(getActivity(), "首页-推荐", 4);
        } else {
            completeTask(4, false, 102, 0);
        }

        hideLoadingDialog();
        // The first-wallpaper flag is read for the log before it is cleared, so the first success
        // is reported as the first.
        PermissionLogger.trackWallpaperSet(getCurrentTheme(), MetaDataUtils.isFirstWallpaperSet(), "推荐页", layoutManager.findFirstVisibleItemPosition(), true, 4);
        if (MetaDataUtils.isFirstWallpaperSet()) {
            MetaDataUtils.setFirstWallpaperSet(false);
        }
    }

    /**
     * Plays ring ad "230" before the ring is set. Close, load failure and show failure all
     * continue into setRingWithClearPrompt. A close also marks the position in ringAdStates.
     */
    private void loadRingSetAd() {
        // Destroys any unlock or wallpaper loader still held before a new ring ad is requested.
        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        adWorkerParams.setBannerContainer(null);
        String adId = "230";
        if (!TextUtils.isEmpty(adId)) {
            PermissionLogger.trackAdRequest("首页-推荐", adId);
            adWorker = new SplashAdLoader(getActivity(), new SceneAdRequest(adId), adWorkerParams, new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.e(TAG, "onAdClicked");
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdClick("", 2, firstVisibleItem, adId, 12, "");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG, "onAdClosed");
                    PermissionLogger.trackAdClose("首页-推荐", adId);
                    setRingWithClearPrompt();
                    ringAdStates.put(getFirstVisiblePosition(), true);
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "onAdFailed");
                    PermissionLogger.trackAdResult(10, "", "", adId, 0);
                    setRingWithClearPrompt();
                }

                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "onAdLoaded");
                    Optional.ofNullable(getActivity())
                            .executeIfPresent(activity -> {
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    // The ad is shown as soon as it loads, and only while the host
                                    // activity is neither finishing nor destroyed.
                                    adWorker.show(activity);
                                }
                            });
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(TAG, "onAdShowFailed");
                    setRingWithClearPrompt();
                }

                @Override
                public void onAdShowed() {
                    Log.e(TAG, "onAdShowed");
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdShow("", 2, firstVisibleItem, adId, 12, "");
                    PermissionLogger.trackAdResult(10, "", "", adId, 1);
                    // The centre toast tells the user to stay until the ad countdown ends.
                    ToastUtils.showCenterToast("铃声设置中\n倒计时结束前请勿退出");

                }
            });
            adWorker.load();
        } else {
            setRingWithClearPrompt();
        }
    }

    private void setRingWithClearPrompt() {
        // Reached from ad callbacks and activity results that can fire after the user left, so it
        // stops when the activity is gone.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // 已有来电秀时先询问是否清除，再设置铃声
        ThemeData pendingTheme = PendingTaskQueue.getCurrentCallShowTheme();
        if (pendingTheme != null) {
            // onConfirm only clears the existing call show; the ring itself is set from onDismiss,
            // and onCancel does nothing here.
            ClearCallShowDialog.show(getActivity(), new ClearCallShowDialog.Callback() {
                @Override
                public void onConfirm() {
                    PendingTaskQueue.clearCallShow(pendingTheme);
                }

                @Override
                public void onDismiss() {
                    setCurrentRing();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            setCurrentRing();
        }

    }

    private void loadCallShowUnlockAd() {
        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
        // The Lottie overlay covers the wait; load and show failures hide it, and on the normal
        // path onAdShowed hides it before the ad closes.
        showLoadingLottie();
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        adWorkerParams.setBannerContainer(null);
        String adId;
        // Store-check mode uses fixed id "1373" and a fixed title; otherwise both come from
        // AdConfigManager slot "7", and an empty id skips the ad.
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            adId = "1373";
        } else {
            adId = AdConfigManager.getInstance().getAdId("7");
        }
        final String title = CallShowApplication.getCallShowApplication().isStoreCheckHide() ? "来电秀秀秀-看视频解锁全屏视频" :
                AdConfigManager.getInstance().getAdTitle("7");
        if (!TextUtils.isEmpty(adId) && getActivity() != null) {
            PermissionLogger.trackAdRequest("首页-推荐", adId);
            adWorker = new SplashAdLoader(getActivity(), new SceneAdRequest(adId), adWorkerParams, new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.e(TAG, "onAdClicked");
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdClick(title, 2, firstVisibleItem, adId, 12, "");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG, "onAdClosed");
                    // Close, load failure, show failure and the no-ad branch all end alike: the
                    // adapter gets the flags, the visible row is unlocked, and recordCurrentTheme
                    // continues the set flow.
                    ToastUtils.showToast("解锁成功");
                    PermissionLogger.trackAdClose("首页-推荐", adId);
                    adapter.setSetShowStates(setShowStates);
                    VideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.refreshButtons();
                        view.setUnlocked(true);
                    }
                    // Only the close path waits 500 ms before recording; the failure paths record
                    // at once.
                    ThreadUtil.postDelayed(() -> recordCurrentTheme(), 500L);
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "onAdFailed");
                    hideLoadingLottie();
                    PermissionLogger.trackAdResult(10, title, "", adId, 0);
                    adapter.setSetShowStates(setShowStates);
                    VideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.refreshButtons();
                        view.setUnlocked(true);
                    }
                    recordCurrentTheme();
                }

                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "onAdLoaded");
                    Optional.ofNullable(getActivity())
                            .executeIfPresent(activity -> {
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    adWorker.show(activity);
                                }
                            });
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(TAG, "onAdShowFailed");
                    hideLoadingLottie();
                    adapter.setSetShowStates(setShowStates);
                    VideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.refreshButtons();
                        view.setUnlocked(true);
                    }
                    recordCurrentTheme();
                }

                @Override
                public void onAdShowed() {
                    Log.e(TAG, "onAdShowed");
                    hideLoadingLottie();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdShow(title, 2, firstVisibleItem, adId, 12, "");
                    PermissionLogger.trackAdResult(10, title, "", adId, 1);
                    ToastUtils.showCenterToast("来电秀设置中\n倒计时结束前请勿退出");
                }
            });
            adWorker.load();
        } else {
            adapter.setSetShowStates(setShowStates);
            VideoItemView view = getCurrentVideoItem();
            if (view != null) {
                view.refreshButtons();
                view.setUnlocked(true);
            }
            recordCurrentTheme();
        }
    }

    private void showLoadingLottie() {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (mLottieView == null) {
            return;
        }
        // Assets and animation are set on every call; removeAllAnimatorListeners before adding
        // means repeated calls keep a single end listener.
        mLottieView.setImageAssetsFolder("lottie/setshow");
        mLottieView.setAnimation("lottie/setshow_anim.json");
        mLottieView.setVisibility(View.VISIBLE);
        loadingSetShow.setVisibility(View.VISIBLE);
        mLottieView.playAnimation();
        mLottieView.removeAllAnimatorListeners();
        // When the animation finishes, the overlay hides itself unless hideLoadingLottie already
        // did.
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mLottieView == null) {
                    return;
                }
                if (mLottieView.getVisibility() == View.VISIBLE) {
                    mLottieView.setVisibility(View.GONE);
                    loadingSetShow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void hideLoadingLottie() {
        if (mLottieView == null) {
            return;
        }
        // Cancels and hides only while visible, so calling it when already hidden does nothing.
        if (mLottieView.getVisibility() == View.VISIBLE) {
            mLottieView.cancelAnimation();
            loadingSetShow.setVisibility(View.GONE);
            mLottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the wallpaper file for the first visible theme, then opens the wallpaper setter
     * with request code REQUEST_CODE_SET_WALLPAPER. Its result arrives in onActivityResult.
     */
    private void startWallpaperSet(boolean withSound) {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        showLoading("设置中...", true);
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem < 0 || firstVisibleItem >= themes.size()) {
            onWallpaperSetFailed();
            return;
        }
        ThemeData data = themes.get(firstVisibleItem);
        // The theme and the player's duration go to prepareWallpaper; the activity is checked
        // again when the callback returns.
        PendingTaskQueue.prepareWallpaper(getActivity(), data, playerView.getDuration(), success -> {
            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                return;
            }
            if (!success) {
                onWallpaperSetFailed();
                return;
            }
            CallShowApplication.getCallShowApplication().setCanShowStart(false);
            SetWallpaperHelper.setWallpaper(PendingTaskQueue.getWallpaperPath(data.getTitle()), withSound,
                    this, REQUEST_CODE_SET_WALLPAPER, activity -> {
                        // The callback receives the setter's activity: a position whose wallpaper
                        // ad was already closed, or no network, finishes at once; otherwise ad
                        // "566" plays first through showWallpaperAdOrSet.
                        if (wallpaperAdStates.get(firstVisibleItem, false) || !ConnectionUtil.isConnected()) {
                            finishWallpaperSet(activity);
                        } else {
                            showWallpaperAdOrSet(activity);
                        }
                    });
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // themes must exist before the adapter is built on it, and the loader is registered before
        // loadData so its result reaches onThemeListLoaded.
        themes = new ArrayList<>();
        themeLoader = ThemeLoader.get("recommend_show");
        themeLoader.register(getPageKey(), this::onThemeListLoaded);
        themeLoader.loadData();
        currentIndex = 0;

        initRefreshViews();
        playerView = new VideoPlayerView(getActivity());
        // The prepared callback looks up the visible row when it fires, not the row that started
        // playback.
        playerView.setOnVideoPrepared(() -> {
            if (getCurrentVideoItem() != null) {
                getCurrentVideoItem().onVideoPrepared();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeDetailsAdapter(themes, getActivity(), currentIndex);
        adapter.setOnVideoItemAttachListener(new ThemeDetailsAdapter.OnVideoItemAttachListener() {
            @Override
            public void onAttach(VideoItemView view, int position) {
                // Newly attached video rows start playing; when the fragment is hidden at that
                // moment, it pauses straight away.
                playVideoInView(view, position);
                if (!getUserVisibleHint()) {
                    onPause();
                }
            }
        });
        adapter.setHasStableIds(true);
        adapter.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each fling settle on one full-page row, so the first visible
        // position is the current item throughout this class.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback changes only when scrolling settles: an ad row resets the player, a
                // video row gets the player moved into it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isCurrentItemAd()) {
                        playerView.reset();
                        return;
                    } else {
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        VideoItemView itemView = (VideoItemView) layoutManager.findViewByPosition(firstVisibleItem);
                        playVideoInView(itemView, firstVisibleItem);
                        PermissionLogger.trackClick("首页-推荐", "滑动切换", "");
                    }
                }
            }
        });
        // scrollToPosition before setAdapter is kept by the layout manager as a pending position
        // and applied on the first layout.
        mRecyclerView.scrollToPosition(currentIndex);
        mRecyclerView.setAdapter(adapter);

        // Fetches the red-package state once at setup; onResume refreshes it later.
        loadRedPackageState();
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Back buttons on both row types are ignored here.
            if (view.getId() == R.id.view_video_item_back || view.getId() == R.id.item_advertisement_back) {
                return;
            } else if (view.getId() == R.id.view_video_item_like) {
                // Toggles the like on the visible row's view and logs the theme at the clicked
                // position.
                getCurrentVideoItem().toggleLike();
                PermissionLogger.trackLike(themes.get(position), position, "推荐页");
            } else if (view.getId() == R.id.view_video_item_wallpaper) {
                // isFastClick debounces repeated taps so one storage-permission request starts per
                // burst.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                PermissionLogger.trackClick("视频详情页", "壁纸", "");
                // Storage access is requested first; WallpaperPermissionCallback receives this
                // fragment to carry on.
                PermissionHelper.requestPermissionGroup(Manifest.permission_group.STORAGE, getActivity(),
                        new WallpaperPermissionCallback(this));
            } else if (view.getId() == R.id.view_video_item_ring) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                PermissionLogger.trackClick("视频详情页", "铃声", "");
                // RingPermissionCallback also receives the clicked position.
                PermissionHelper.requestPermissionGroup(Manifest.permission_group.STORAGE, getActivity(),
                        new RingPermissionCallback(this, position));

            }
            //声音开关
            if (view.getId() == R.id.view_video_item_voice_switch) {
                // Mute is a static flag on VideoItemView, so every row shares it and the player is
                // set to the toggled value.
                VideoItemView itemView = (VideoItemView) layoutManager.findViewByPosition(position);
                if (itemView == null) {
                    return;
                }
                itemView.toggleMute();
                itemView.updateVideoViews();
                playerView.setIsMute(VideoItemView.isMute());
                itemView.refreshButtons();
                if (VideoItemView.isMute()) {
                    PermissionLogger.trackClick("首页-推荐", "关闭声音", "");
                }
            }
            if (view.getId() == R.id.view_video_item_set_show || view.getId() == R.id.view_video_item_set_show_preview) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // With a call show already enabled, the tap opens main tab 7 instead of setting
                // again.
                if (isCallShowEnabled) {
                    ActivityRouter.openMainTab(7, getActivity());
                    return;
                }
                // 设置来电秀
                RequestUtil.post("/callshow-account/api/user/setCallShow", BaseModel.class, map -> {
                }, response -> {
                });
                ThemeData data = getCurrentTheme();
                if (data == null) {
                    return;
                }
                // Unavailable themes cannot be set.
                if (data.isUnavailable()) {
                    return;
                }
                // isFirstSetShow stays true until a set succeeds, because onCallShowSetSuccess and
                // onThemeSetSuccess write false. So isFirstSet here means the user has never finished a
                // set.
                boolean isFirstSet = MetaDataUtils.getBoolean("isFirstSetShow", true);
                // The reward-ad path needs all four: no finished set yet, keyFirstSetCallShowAd
                // true, the first-set ad enabled, and a connection; showAdThenRecord then records
                // after the ad.
                if (isFirstSet && MetaDataUtils.getBoolean("keyFirstSetCallShowAd")
                        && MetaDataUtils.isFirstSetAdEnabled() &&
                        ConnectionUtil.isConnected()) {
                    showAdThenRecord();
                } else {
                    // Example: a repeat setter tapping an unflagged row gets the flag set and the
                    // unlock ad; a first-time setter gets the ad only when the tip count reached
                    // PermissionTipsDialog.tipThreshold and permissions are missing, otherwise the
                    // theme is recorded directly. A flagged row, or store-check mode, plays the
                    // unlock ad when online and records directly offline.
                    if (!setShowStates.get(position, false) && !CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
                        if (!isFirstSet) {
                            setShowStates.put(position, true);
                            loadCallShowUnlockAd();
                        } else if (MetaDataUtils.getTipCount() >= PermissionTipsDialog.tipThreshold && !PermissionChecker2.hasAllPermissions()) {
                            setShowStates.put(position, true);
                            loadCallShowUnlockAd();
                        } else {
                            recordCurrentTheme();
                        }
                    } else if (ConnectionUtil.isConnected()) {
                        loadCallShowUnlockAd();
                    } else {
                        recordCurrentTheme();
                    }
                }
                // Logged after every branch that passed the early returns.
                PermissionLogger.trackClick("首页-推荐", "设为来电秀", "");
            }
            if (view.getId() == R.id.item_advertisement_go_details) {
                openAdDetails();
            }
            if (view.getId() == R.id.view_video_item_hangup || view.getId() == R.id.view_video_item_answer) {
                // Tapping the preview's hang-up or answer button asks whether to set the theme;
                // SetThemeDialogCallback receives this fragment and the position.
                IsSetThemeDialog dialog = IsSetThemeDialog.newInstance(getActivity(),
                        new SetThemeDialogCallback(this, position));
                dialog.show(getFragmentManager(), "isSet");
            }
        });
        PermissionLogger.trackPageView("首页-推荐", "");

    }

    @Override
    public void refreshPage() {
        if (mSmartRefreshLayout == null) {
            return;
        }
        // Only the visible page refreshes; it jumps to the top and autoRefresh fires the swipe
        // listener, which reloads the list.
        if (!getUserVisibleHint()) {
            return;
        }
        mRecyclerView.scrollToPosition(0);
        mSmartRefreshLayout.autoRefresh();
    }


    private void onThemeListLoaded(Optional<ThemeListData> result) {
        hideLoadingDialog();
        mSmartRefreshLayout.finishRefresh();
        // A failed model or an empty result shows the failure view and leaves the old list in
        // place.
        if (result
                .mapToBoolean(BaseModel::isFailure)
                .orElse(false)
                || result.isEmpty()) {
            mLoadFailView.show();
            return;
        }

        List<ThemeData> loadedThemes = themeLoader.getThemes();
        // An empty theme list also leaves the previous items on screen.
        if (!loadedThemes.isEmpty()) {
            themes.clear();
            themes.addAll(loadedThemes);
            adapter.notifyDataSetChanged();
        }

        // Runs 600 ms later, after notifyDataSetChanged has had time to lay out rows, so
        // getCurrentVideoItem can find the new view; only a refresh replays and resumes.
        mSmartRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing) {
                    playVideoInView(getCurrentVideoItem(), 0);
                    isRefreshing = false;
                    onResume();
                }
            }
        }, 600L);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(EventMessage message) {
        switch (message.getWhat()) {
            case 601:
                // 601 shows the store-check tip 100 ms later, only while the page is visible and
                // its activity alive.
                if (requireActivity().isFinishing() || requireActivity().isDestroyed()) {
                    return;
                }
                if (!isVisibleToUser) {
                    return;
                }
                ThreadUtil.postDelayed(() -> showStoreCheckTip(message.getData()), 100L);
                break;
            // 460 and 461 are handled alike: the reward-ad flag is cleared, the overlay hidden,
            // and a second later the setting is applied after the permission check.
            case 460:
                if (!isVisibleToUser) {
                    return;
                }
                MetaDataUtils.setRewardAdShowing(false);
                hideLoadingLottie();
                ThreadUtil.postDelayed(() -> applyAfterPermission(), 1000L);
                break;
            case 461:
                if (!isVisibleToUser) {
                    return;
                }
                MetaDataUtils.setRewardAdShowing(false);
                hideLoadingLottie();
                ThreadUtil.postDelayed(() -> applyAfterPermission(), 1000L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the return from a permission page for every result, whatever the request code.
        AdSdkManager.setFromPermissionPage(true);
        // Request 100 comes from handleThemeUse; with everything granted, keyFirstSetCallShowAd
        // false, the first-set ad enabled and a connection, the reward ad plays before applying.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            if (PermissionChecker2.hasAllPermissions()) {
                if (!MetaDataUtils.getBoolean("keyFirstSetCallShowAd") &&
                        MetaDataUtils.isFirstSetAdEnabled() && ConnectionUtil.isConnected()) {
                    showAdThenApply();
                    return;
                }
                applyAfterPermission();
            } else {
                if (getActivity() != null) {
                    // With permissions still missing, the tips dialog shows and its action applies
                    // the setting anyway.
                    PermissionTipsDialog.show(getActivity(), () -> applyCurrentSetting());
                }
            }
        } else if (requestCode == 64) {
            // Request 64 is the contact picker opened from the selection dialog; a cancel, no data
            // or no contacts switches the dialog back to its default radio.
            if (selectDialog == null) {
                return;
            }
            RadioButton ringDefault = selectDialog.findViewById(R.id.radio_type_default);
            if (ringDefault == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The "contacts" extra holds the picked ContactInfo list.
                selectedContacts = data.getParcelableArrayListExtra("contacts");
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    ringDefault.setChecked(true);
                }
            } else {
                ringDefault.setChecked(true);
            }
        } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            if (SetWallpaperHelper.isWallpaperActive(getActivity())) {
                onWallpaperSetSuccess();
            } else {
                onWallpaperSetFailed();
            }
        } else if (requestCode == 2048) {
            // Request 2048 decides by the result code alone, unlike REQUEST_CODE_SET_WALLPAPER.
            if (resultCode == Activity.RESULT_OK) {
                onWallpaperSetSuccess();
            } else {
                onWallpaperSetFailed();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            // Without the permission, the user is asked directly whether it was granted. Answering
            // yes continues with setRingWithClearPrompt.
            if (PermissionUtil.isPermissionGranted(getActivity())) {
                setRingWithClearPrompt();
            } else {
                showPermissionDialog(31);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in a view callback so messages arrive even before views
        // exist; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The player, loader registration, timer and ad loaders are released before
        // super.onDestroy. The EventBus unregister pairs with the register in onCreate.
        playerView.stopPlayback();
        playerView.release();
        if (themeLoader != null) {
            themeLoader.unregister(getPageKey());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (pendingAd != null) {
            pendingAd.destroy();
            pendingAd = null;
        }
        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // Also called directly by the refresh listeners, the attach listener and
        // setUserVisibleHint; the video stops before super runs.
        playerView.pausePlay(false);
        super.onPause();
        isResumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventMessage message) {
        if (message.getWhat() == 16) {
            // 16 carries the result of a set done elsewhere: the string "true" counts as success,
            // anything else, null included, as failure.
            if (TextUtils.equals(message.getData(), "true")) {
                CommonSetSuccessDialog.show(getActivity(), "首页-推荐", 3);
                reportSetResult(true);
            } else {
                ToastUtils.showToast("主题设置失败，请重试");
                reportSetResult(false);
            }
        } else if (message.getWhat() == 18) {
            // 18 and 19 hide and show the red-package label with INVISIBLE so its space is kept;
            // 19 restores only an INVISIBLE label, never one that is GONE.
            if (tvRedPackage.getVisibility() == View.VISIBLE) {
                tvRedPackage.setVisibility(View.INVISIBLE);
            }
        } else if (message.getWhat() == 19) {
            if (tvRedPackage.getVisibility() == View.INVISIBLE) {
                tvRedPackage.setVisibility(View.VISIBLE);
            }
        } else if (message.getWhat() == 20) {
            // 20 counts a permission tip only while resumed; once the count reaches
            // PermissionTipsDialog.tipThreshold, an unflagged visible row is locked again.
            if (!isResumed) {
                return;
            }
            MetaDataUtils.setTipCount(MetaDataUtils.getTipCount() + 1);
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (MetaDataUtils.getTipCount() >= PermissionTipsDialog.tipThreshold && !setShowStates.get(firstVisibleItem, false)) {
                VideoItemView view = getCurrentVideoItem();
                if (view != null) {
                    view.refreshButtons();
                    view.setUnlocked(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Also called directly from setUserVisibleHint and after a refresh, so it runs more often
        // than the framework lifecycle alone.
        AdSdkManager.setFromPermissionPage(true);
        super.onResume();
        CallShowApplication.getCallShowApplication().setCanShowStart(true);
        isResumed = true;
        // Each resume clears the shared mute flag; playback resumes only when the page is the
        // visible tab.
        VideoItemView.setIsMute(false);
        if (getUserVisibleHint()) {
            playerView.resumePlay();
        }
        if (redPackageSigned) {
            // The state is reloaded only when no red-package guide is showing on the current row.
            if (getCurrentVideoItem() != null && !getCurrentVideoItem().isRedPackageGuideShowing()) {
                loadRedPackageState();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeEvent(ThemeEventMessage message) {
        // 25 opens the share dialog for the theme carried in the message; other codes and
        // non-theme data are ignored.
        if (message.getWhat() == 25 && message.getData() instanceof ThemeData && getActivity() != null) {
            ShareThemeDialog shareThemeDialog = new ShareThemeDialog(getActivity(), (ThemeData) message.getData(), "首页-推荐");
            shareThemeDialog.showDialog();
            PermissionLogger.trackDialogShow("首页-推荐", 25);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before initView, so the null player check skips the work until views exist.
        if (playerView != null) {
            if (isVisibleToUser) {
                this.isVisibleToUser = true;
                onResume();
                // When a red-package guide is showing, becoming visible posts 11 and hides the
                // label; leaving posts 19 and then 10.
                if (getCurrentVideoItem() != null && getCurrentVideoItem().isRedPackageGuideShowing()) {
                    EventBusHelper.post(11);
                    if (tvRedPackage.getVisibility() == View.VISIBLE) {
                        tvRedPackage.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                this.isVisibleToUser = false;
                onPause();
                if (getCurrentVideoItem() != null && getCurrentVideoItem().isRedPackageGuideShowing()) {
                    EventBusHelper.post(19);
                    EventBusHelper.post(10);
                }
            }
        }
    }

    private void handleThemeUse(ThemeData currentTheme) {
        // Missing permissions go to the request with code 100, whose result returns in
        // onActivityResult; with all granted, the selection dialog opens after the
        // necessary-permission check.
        if (!PermissionChecker2.hasAllPermissions()) {
            CallShowApplication.getCallShowApplication().setCanShowStart(false);
            AdSdkManager.getInstance().requestCallShowPermissionWithTip(this, 100, false);
        } else {
            setSelectedTheme();
        }
    }

    public void showAdThenApply() {
        // Set so the 460 and 461 handlers accept messages while the ad runs.
        isVisibleToUser = true;
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            // Slot "1373" with type 10 in store-check mode, else "1157" with type 98; either way
            // the success value is ignored and the setting is applied a second later.
            AdConfigManager.getInstance().showRewardVideo("1373", 10, getActivity(), true, success -> {
                hideLoadingLottie();
                MetaDataUtils.setRewardAdShowing(false);
                ThreadUtil.postDelayed(() -> applyAfterPermission(), 1000L);
            });
        } else {
            AdConfigManager.getInstance().showRewardVideo("1157", 98, getActivity(), true, (success) -> {
                hideLoadingLottie();
                MetaDataUtils.setRewardAdShowing(false);
                ThreadUtil.postDelayed(() -> applyAfterPermission(), 1000L);
            });
        }
        // The overlay is shown after the ad request starts; the ad callback hides it.
        showLoadingLottie();
    }


    public void showAdThenRecord() {
        // Same steps as showAdThenApply but with slot "200" outside store-check mode, and the
        // follow-up is recordCurrentTheme, which starts the set flow rather than finishing it.
        isVisibleToUser = true;
        if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            AdConfigManager.getInstance().showRewardVideo("1373", 10, getActivity(), true, success -> {
                hideLoadingLottie();
                MetaDataUtils.setRewardAdShowing(false);
                ThreadUtil.postDelayed(() -> recordCurrentTheme(), 1000L);
            });
        } else {
            AdConfigManager.getInstance().showRewardVideo("200", 98, getActivity(), true, (success) -> {
                hideLoadingLottie();
                MetaDataUtils.setRewardAdShowing(false);
                ThreadUtil.postDelayed(() -> recordCurrentTheme(), 1000L);
            });
        }
        showLoadingLottie();
    }

    /**
     * The user's answer is stored per request. "已经开启" continues the ring flow through
     * setRingWithClearPrompt.
     */
    private void showPermissionDialog(int request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getPermissionName turns the request code into the permission name shown in brackets.
        builder.setMessage("是否已开启【" + AdSdkManager.getPermissionName(request) + "】权限？");
        builder.setPositiveButton("已经开启", (dialog, which) -> {
            PermissionStore.savePermissionState(request, true);
            dialog.dismiss();
            setRingWithClearPrompt();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.setNegativeButton("未开启", (dialog, which) -> {
            PermissionStore.savePermissionState(request, false);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.show();
    }

    private void reportSetResult(boolean isSuccess) {
        // A failure logs reason 3 even with no visible row; the detailed record needs the visible
        // theme and uses its current position.
        if (!isSuccess) {
            PermissionLogger.trackSetupFailReason(map -> map.put("app_setup_reason", 3));
        }
        ThemeData data = getCurrentTheme();
        if (data == null) {
            return;
        }
        PermissionLogger.trackSetupResult(map -> {
            map.put("cs_app_is_make_result", isSuccess);
            map.put("cs_app_template_type", data.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", data.getCategoryName());
            map.put("cs_app_template_name", data.getTitle());
            map.put("cs_app_template_id", data.getId());
            map.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", "推荐");
            map.put("cs_app_normal_video", true);
        });
    }

    private void onSetFlowResult(boolean isSuccess) {
        if (isSuccess) {
            hideLoadingDialog();
            onCallShowSetSuccess();
        } else {
            onThemeSetFail();
        }
    }

    private void applyTheme(boolean keepDeviceRing) {
        // Set before PendingTaskQueue runs, unlike the permission path, which clears it.
        CallShowApplication.getCallShowApplication().setCanShowStart(true);
        // Example: useDefaultSetting false with an empty selectedContacts still sets the theme for
        // everyone.
        if (useDefaultSetting || selectedContacts == null || selectedContacts.isEmpty()) {
            showLoadingDialog("正在设置主题");
            PendingTaskQueue.setCallShow(getActivity(), currentTheme, keepDeviceRing, result -> {
                if (result) {
                    // onCallShowSetSuccess hides the dialog and runs the task reward.
                    onCallShowSetSuccess();
                } else {
                    onThemeSetFail();
                }
            });
        } else {
            showLoadingDialog("正在设置主题");
            PendingTaskQueue.setCallShowForContacts(getActivity(), currentTheme, keepDeviceRing, selectedContacts, success -> {
                // The contact path hides the dialog itself and reports with the contact count and
                // the ring choice.
                hideLoadingDialog();
                if (success) {
                    onThemeSetSuccess();
                    reportCallShowSet(true, selectedContacts.size(), keepDeviceRing);
                } else {
                    ToastUtils.showToast("主题设置失败，请重试");
                    reportCallShowSet(false, selectedContacts.size(), keepDeviceRing);
                }
            });
        }
    }

    private void startWallpaperSetting() {
        startWallpaperSet(true);
    }

    private void startRedPackageCountdown(long timeMillis) {
        // A zero or negative time hides the label instead of counting.
        if (timeMillis > 0) {
            tvRedPackage.setVisibility(View.VISIBLE);
            if (countDownTimer == null) {
                countDownTimer = new CountDownHelper();
            } else {
                countDownTimer.cancel();
            }
            countDownTimer.start(timeMillis, new CountDownHelper.OnTickListener() {
                @Override
                public void onTick(int days, int hours, int minutes, int seconds) {
                    StringBuilder builder = new StringBuilder();
                    // Pads minutes and seconds to two digits: 5 minutes 7 seconds shows "05:07".
                    if (minutes < 10) {
                        builder.append(0);
                    }
                    builder.append(minutes);
                    builder.append(":");
                    if (seconds < 10) {
                        builder.append("0");
                    }
                    builder.append(seconds);

                    tvRedPackage.setText(builder.toString());
                }

                @Override
                public void onFinish() {
                    // At zero the label switches to the claim text.
                    tvRedPackage.setText("领红包");
                }
            });
        } else {
            tvRedPackage.setVisibility(View.GONE);
        }
    }

    /**
     * Gets theme at.
     *
     * @param position the position
     * @return the theme at
     */
    @Nullable
    private ThemeData getThemeAt(int position) {
        // Returns null for -1 and for positions past the end.
        if (position < 0 || position >= themes.size()) {
            return null;
        }
        return themes.get(position);
    }

    private void onRingSetResult(String ringPath) {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        // ContactUtil.setRingtone applies the prepared file; its boolean picks the success or
        // failure path.
        if (ContactUtil.setRingtone(getActivity(), ringPath)) {
            onRingSetSuccess();
        } else {
            onRingSetFailed();
        }
    }

    /**
     * 播放视频信息
     *
     * @param playerItemView the player item view
     */
    public void playVideoInView(final VideoItemView playerItemView, int position) {
        if (playerItemView == null) {
            return;
        }
        // Both set buttons read "更改" when a call show is already enabled.
        if (isCallShowEnabled) {
            ((TextView) playerItemView.findViewById(R.id.view_video_item_set_show)).setText("更改");
            ((TextView) playerItemView.findViewById(R.id.view_video_item_set_show_preview)).setText("更改");
        }

        // The row is bound to the player and the loader learns the position before the
        // already-playing check, so revisiting the playing row updates these without restarting.
        playerItemView.setPlayerView(playerView);
        reportThemeDetail(position);
        themeLoader.setCurrentPosition(position);
        playerItemView.setPreviewState(true);
        ThemeData data = themes.get(position);
        if (playerView.isPlaying(data)) {
            return;
        }
        // A different theme resets the player and removes it from its old parent, since a View can
        // sit in only one parent.
        playerView.reset();
        ViewParent parent = playerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
        playerItemView.updateVideoViews();
        // Non-video themes stop here, leaving the player detached.
        if (!data.isVideo()) {
            return;
        }
        ((ViewGroup) playerItemView.findViewById(R.id.view_video_item_video_parent)).addView(playerView);

        // The loading dialog closes when the video has loaded.
        playerView.setLoadCompleteListener(this::hideLoadingDialog);
        playerView.play(data, position);
        // A hidden page plays muted.
        if (!getUserVisibleHint()) {
            playerView.setIsMute(true);
        }
        PermissionLogger.trackClick("首页-推荐", "播放视频", "");
    }

    private int getNonAdIndex(int position) {
        int index = -1;
        int addedData = -1;
        for (ThemeData data : themes) {
            if (!data.isAd()) {
                index++;
            }
            addedData++;
            if (addedData == position) {
                break;
            }
        }
        return Math.max(0, index);
    }

    private void setAdTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Optional.ofNullable((TextView) getCurrentItemView().findViewById(R.id.item_advertisement_title))
                .ifPresent(view -> {
                    view.setText(title);
                });
    }

    private void showWallpaperAdOrSet(Activity activity) {
        // Close, load failure and show failure all finish the wallpaper; a close also marks the
        // position so the next set there skips the ad.
        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        adWorkerParams.setBannerContainer(null);
        String adId = "566";
        if (!TextUtils.isEmpty(adId)) {
            PermissionLogger.trackAdRequest("首页-推荐", adId);
            adWorker = new SplashAdLoader(getActivity(), new SceneAdRequest(adId), adWorkerParams, new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.e(TAG, "onAdClicked");
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdClick("", 2, firstVisibleItem, adId, 12, "");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG, "onAdClosed");
                    finishWallpaperSet(activity);
                    PermissionLogger.trackAdClose("首页-推荐", adId);
                    wallpaperAdStates.put(getFirstVisiblePosition(), true);
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "onAdFailed");
                    PermissionLogger.trackAdResult(10, "", "", adId, 0);
                    finishWallpaperSet(activity);
                }

                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "onAdLoaded");
                    // fa is the host activity used to show the ad; activity is the setter screen
                    // that finishWallpaperSet closes.
                    Optional.ofNullable(getActivity())
                            .executeIfPresent(fa -> {
                                if (!fa.isFinishing() && !fa.isDestroyed()) {
                                    adWorker.show(fa);
                                }
                            });
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(TAG, "onAdShowFailed");
                    finishWallpaperSet(activity);
                }

                @Override
                public void onAdShowed() {
                    Log.e(TAG, "onAdShowed");
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    PermissionLogger.trackAdShow("", 2, firstVisibleItem, adId, 12, "");
                    PermissionLogger.trackAdResult(10, "", "", adId, 1);
                    ToastUtils.showCenterToast("壁纸设置中\n倒计时结束前请勿退出");

                }
            });
            adWorker.load();
        } else {
            finishWallpaperSet(activity);
        }
    }

    private void checkNecessaryPermissions(Runnable a) {
        // Cleared before any dialog or request so leaving for a permission screen does not trigger
        // that start screen.
        CallShowApplication.getCallShowApplication().setCanShowStart(false);
        // Before Android 6.0 permissions are granted at install, so the action runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
                    // Store-check mode: within two days of a refusal (2 × 24 × 60 × 60 × 1000 =
                    // 172,800,000 ms) only a toast shows; after that, an explanation dialog offers
                    // the request.
                    long timeMillis = MetaDataUtils.getLong("key_refuse_callshow_permission_timer");
                    // 拒绝授权后两天内只提示，不再弹窗
                    if ((System.currentTimeMillis() - timeMillis) < 1000 * 60 * 60 * 24 * 2) {
                        Toast.makeText(getContext(), "请前往系统设置开启来电秀的必要权限", Toast.LENGTH_LONG).show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        builder.setIcon(R.mipmap.ic_launcher)
                                .setTitle("温馨提示")
                                .setMessage("设置当前浏览视频为来电秀，需获取您的存储权限、通讯录权限、拨打电话权限。\n" +
                                        "\n" +
                                        "获取存储权限：\n" +
                                        "用于数据存储，存储来电秀视频、音乐内容到手机\n" +
                                        "\n" +
                                        "获取通讯录权限：\n" +
                                        "用于来电秀音频铃声功能，修改通讯录中联系人的默认铃声\n" +
                                        "\n" +
                                        "获取拨打电话权限：\n" +
                                        "用于来电秀功能的通话接听或挂断功能\n" +
                                        "\n" +
                                        "若您已授权或不同意获取相关权限，可忽略此提示。")
                                .setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionHelper.requestNecessaryPermissions(getActivity(), new PermissionHelper.SimpleCallback() {
                                            @Override
                                            public void onDenied() {
                                                // A denial stores the refusal time, which starts the
                                                // two-day toast-only window.
                                                MetaDataUtils.putLong("key_refuse_callshow_permission_timer", System.currentTimeMillis());
                                                Toast.makeText(getContext(), "请前往系统设置开启来电秀的必要权限", Toast.LENGTH_LONG).show();
                                                ThreadUtil.postDelayed(() -> hideToast(), 300L);
                                            }

                                            @Override
                                            public void onGranted() {
                                                // Checked again: with a permission still denied,
                                                // the refusal time is stored, which starts the
                                                // two-day toast-only window, and the action does
                                                // not run.
                                                List<String> deniedPermissions = PermissionHelper.getDeniedPermissions(getContext());
                                                if (!deniedPermissions.isEmpty()) {
                                                    MetaDataUtils.putLong("key_refuse_callshow_permission_timer", System.currentTimeMillis());
                                                    Toast.makeText(getContext(), "请前往系统设置开启来电秀的必要权限", Toast.LENGTH_LONG).show();
                                                } else {
                                                    a.run();
                                                }
                                                hideToast();
                                            }
                                        });
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                })
                                .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).create().show();
                    }
                } else {
                    // Outside store-check mode, a denial shows the disagree dialog whose button
                    // restarts this check with the same action; a permanent denial opens system
                    // settings.
                    PermissionHelper.requestAllPermissions(requireActivity(), new PermissionHelper.SettingsCallback() {
                        @Override
                        public void onDenied() {
                            new PermissionDisagreeTipsDialog(requireActivity(), v -> {
                                checkNecessaryPermissions(a);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }).showDialog();
                            PermissionLogger.trackDialogShow("视频详情页", 77);
                        }

                        @Override
                        public void onGranted() {
                            a.run();
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            Toast.makeText(requireActivity(), "缺少必要权限，请在权限设置中允许", Toast.LENGTH_LONG).show();
                            CallShowApplication.getCallShowApplication().setCanShowStart(false);
                            ActivityRouter.openPermissionSettings(requireActivity());
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception in the permission path runs the action directly.
                e.printStackTrace();
                a.run();
            }
        } else {
            a.run();
        }
    }

    private void showThemeSelectDialog(ThemeData data) {
        PermissionLogger.trackDialogShow("首页-推荐", 13);
        // Built once and cached in selectDialog; later calls only show it, so the listeners keep
        // this first build's views.
        if (selectDialog == null) {
            selectDialog = new BottomSheetDialog(getActivity());
            // Back presses and outside touches do not close it.
            selectDialog.setCancelable(false);
            selectDialog.setCanceledOnTouchOutside(false);
            final View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_set_theme_select, null);
            RadioGroup radGroupType = v.findViewById(R.id.radio_group_type);
            RadioGroup radGroupRing = v.findViewById(R.id.radio_group_ring);
            RadioButton radTypeDefault = v.findViewById(R.id.radio_type_default);
            ImageView btnClose = v.findViewById(R.id.btn_close);
            TextView btnSure = v.findViewById(R.id.btn_sure);
            final View guideView = v.findViewById(R.id.guide_view);
            // The select guide shows once: its flag is cleared as soon as it is displayed.
            if (MetaDataUtils.isShowSelectGuide()) {
                guideView.setVisibility(View.VISIBLE);
                MetaDataUtils.setShowSelectGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }
            final View btnSureGuide = v.findViewById(R.id.btn_sure_guide);
            TextView guideTips = v.findViewById(R.id.guide_tips);
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));
            radGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_type_default) {
                        PermissionLogger.trackDialogClick("首页-推荐", 13, "设置默认");
                    } else if (checkedId == R.id.radio_type_contact) {
                        PermissionLogger.trackDialogClick("首页-推荐", 13, "设置联系人");
                        // Choosing contacts needs contact permission; a denial resets the default
                        // radio, a grant opens the picker with request code 64.
                        PermissionHelper.requestPermissionGroup(Manifest.permission_group.CONTACTS, (AppCompatActivity) getActivity(), new PermissionHelper.SimpleCallback() {
                            @Override
                            public void onDenied() {
                                radTypeDefault.setChecked(true);
                            }

                            @Override
                            public void onGranted() {
                                ContactSelectActivity.startForResult(RecommendShowFragment.this,
                                        true, 64);
                            }
                        });

                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });
            radGroupRing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_ring_default) {
                        PermissionLogger.trackDialogClick("首页-推荐", 13, "设备原声");
                    } else if (checkedId == R.id.radio_ring_theme) {
                        PermissionLogger.trackDialogClick("首页-推荐", 13, "视频原声");
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });
            selectClickListener = new ThemeSelectClickListener(this, radGroupRing, radGroupType);
            btnClose.setOnClickListener(selectClickListener);
            btnSure.setOnClickListener(selectClickListener);
            btnSureGuide.setOnClickListener(selectClickListener);
            guideView.setOnClickListener(selectClickListener);
            selectDialog.setContentView(v);
            selectDialog.setOnShowListener(dialog -> {
                // The confirm guide appears on a show only after the select guide was used up,
                // then is turned off.
                if (!MetaDataUtils.isShowSelectGuide() && MetaDataUtils.isShowSureGuide()) {
                    GuideHelper.showGuide(getActivity(), v);
                    MetaDataUtils.setShowSureGuide(false);
                }
            });
            // The bottom-sheet container's background is made transparent so only the inflated
            // layout's own background shows.
            View parent = Objects.requireNonNull(selectDialog.getWindow()).findViewById(R.id.design_bottom_sheet);
            parent.setBackgroundResource(android.R.color.transparent);
        }
        selectDialog.show();
    }

    private void showStoreCheckTip(String message) {
        if (!CallShowApplication.getCallShowApplication().isStoreCheckHide()) {
            return;
        }
        if (tvToast.getVisibility() != View.VISIBLE) {
            tvToast.setVisibility(View.VISIBLE);
        }
        // The message is parsed as legacy HTML, so tags in it format the tip.
        tvToast.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    private void finishWallpaperSet(Activity activity) {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // The wallpaper is set through the service with the fragment's activity; a non-null setter
        // activity is then finished with RESULT_OK.
        VideoWallpaperService.setWallpaper(getActivity());
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * 任务完成接口
     *
     * @param type 类型  3：来电秀设置成功  4：壁纸设置成功  5：铃声设置成功
     */
    private void completeTask(int type, boolean isShow, int coinType, int taskId) {
        RequestUtil.post("/callshow-account/api/taskCenter/complete", AddCoinData.class, map -> {
            map.put("type", coinType);
            map.put("taskId", taskId);
        }, result -> {
            if (isDestroy()) {
                return;
            }

            // An empty result leaves coinInfo null and point 0, which shows the plain success
            // dialog instead of the coin dialog.
            coinInfo = result.map(AddCoinData::getData)
                    .orElse(null);
            long point = 0;
            if (coinInfo != null) {
                // A returned reward marks the user as no longer new; example: 50 points raise
                // earnedPoints, earned coin, total and today's coins by 50 each and bump the
                // success count by one.
                UserPrefs.setNewUser(false);
                point = coinInfo.getPoint();

                earnedPoints += coinInfo.getPoint();
                MetaDataUtils.setSetSuccessCount(MetaDataUtils.getSetSuccessCount() + 1);
                MetaDataUtils.setEarnedCoin(MetaDataUtils.getEarnedCoin() + coinInfo.getPoint());
                UserPrefs.setTotalCoin(UserPrefs.getTotalCoin() + point);
                UserPrefs.setTodayCoin(UserPrefs.getTodayCoin() + point);
            }
            if (point > 0) {
                // The coin dialog gets a CoinDialogCallback with this fragment and the type.
                CommonCoinDialog.show(getActivity(), "首页-推荐", type, point, false, isShow, new CoinDialogCallback(this, type));
            } else {
                CommonSetSuccessDialog.show(getActivity(), "首页-推荐", type);
            }
        });
    }

    private void reportCallShowSet(boolean isSuccess, int contactCount, boolean keepDeviceRing) {
        // Like reportSetResult, but records the contact count and the ring choice and marks the
        // set as not a normal video.
        if (!isSuccess) {
            PermissionLogger.trackSetupFailReason(map -> map.put("app_setup_reason", 3));
        }
        ThemeData data = getCurrentTheme();
        if (data == null) {
            return;
        }
        PermissionLogger.trackSetupResult(map -> {
            map.put("cs_app_is_make_result", isSuccess);
            map.put("cs_app_template_type", data.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", data.getCategoryName());
            map.put("cs_app_template_name", data.getTitle());
            map.put("cs_app_template_id", data.getId());
            map.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", "推荐");
            map.put("cs_app_normal_video", false);
            map.put("cs_app_contact_amount", contactCount);
            map.put("cs_app_normal_ring", keepDeviceRing);
        });
    }

    private void doubleRewardCoins(int type) {
        // Without a reward from completeTask there is nothing to double.
        if (coinInfo == null) {
            return;
        }
        RequestUtil.post("/callshow-account/api/video/point/double", BaseModel.class, map -> {
            map.put("coinDetailId", coinInfo.getCoinDetailId());
            map.put("coinDetailType", coinInfo.getCoinDetailType());
            map.put("doubleBusinessType", coinInfo.getDoubleBusinessType());
        }, result -> {
            if (isDestroy()) {
                return;
            }
            // A failed model or an empty response counts as failure and changes nothing.
            boolean isFailed = result
                    .map(BaseModel::isFailure)
                    .orElse(false)
                    || result.isEmpty();
            if (!isFailed) {
                ToastUtils.show("奖励已翻倍", Toast.LENGTH_LONG, Gravity.BOTTOM);
                earnedPoints += coinInfo.getPoint();
                MetaDataUtils.setEarnedCoin(MetaDataUtils.getEarnedCoin() + coinInfo.getPoint());
                UserPrefs.setTotalCoin(UserPrefs.getTotalCoin() + coinInfo.getPoint());
                UserPrefs.setTodayCoin(UserPrefs.getTodayCoin() + coinInfo.getPoint());
                // Totals get the point value once more here, on top of what completeTask already
                // added, while the dialog shows the doubled figure. For a 50-point reward, totals
                // rise by another 50 (100 overall) and the dialog shows 100.
                CommonCoinDialog.show(getActivity(), "首页-推荐", type, coinInfo.getPoint() * 2L, true, false, null);
            }
        });
    }


}
