/*
 * Entry screen that gates the app behind a privacy agreement, runtime permissions and a run of
 * startup network calls, then opens MainActivity and finishes. On first launch it shows a two-step
 * agreement dialog. On later launches UserAgreementChecker decides between a logged-out state and
 * going straight on. After agreement, requestDeviceInfo chains into requestUserInfo, whose
 * callbacks fill shared preferences and the mainTabs field, while requestPermission runs in
 * parallel. Navigation is driven by the permissionHandled and permissionRequested flags:
 * scheduleJump posts a 2-second delayed jumpToMain only when both are set, and splash-ad callbacks
 * can set permissionRequested or jump at once. A Lottie animation with a CountDownTimer shows a
 * loading percentage for type A users.
 */
package com.obraren.callshow.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.ConfigData;
import com.obraren.callshow.bean.DeviceData;
import com.obraren.callshow.bean.MainTab;
import com.obraren.callshow.bean.NewUserGuideBean;
import com.obraren.callshow.bean.ShieldConfig;
import com.obraren.callshow.bean.TabData;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.bean.UserReturnData;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.view.dialog.PrivacyAgreementDialog;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;

import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdListener;
import unnamed.AppInitHelper;
import unnamed.ChannelUtil;
import unnamed.ConnectionUtil;
import unnamed.DeviceInfo;
import unnamed.EventBusHelper;
import unnamed.EventMessage;
import unnamed.ImeiUtil;
import unnamed.LauncherIconUtil;
import unnamed.LogUtil;
import unnamed.MetaDataUtils;
import unnamed.NotificationUtil;
import unnamed.PendingTaskQueue;
import unnamed.PermissionChecker2;
import unnamed.PermissionHelper;
import unnamed.PermissionLogger;
import unnamed.RewardAdManager;
import unnamed.SplashAdLoader;
import unnamed.ThreadUtil;
import unnamed.UserAgreementChecker;
import unnamed.UserPrefs;
import unnamed.UserSession;

/**
 * Listens for clicks on the first-launch image only; the back key is swallowed, so the user leaves
 * this screen through jumpToMain or by refusing the agreement twice.
 */
@SuppressLint("NonConstantResourceId")
public class StartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds only the delayed jump posted by scheduleJump. Ad callbacks and onDestroy clear it so a
     * queued jump cannot cut off a showing ad or run after destruction.
     */
    public final Handler handler = new Handler();
    @BindView(R.id.iv_start_logo)
    public ImageView mIvStartLogo;
    @BindView(R.id.ad_container)
    public ViewGroup mAdContainer;
    @BindView(R.id.lav_start)
    public LottieAnimationView mLottieAnimationView;
    @BindView(R.id.tv_permission_toast)
    public TextView tvToast;
    @BindView(R.id.iv_start_slogan)
    public ImageView mIvSlogan;
    @BindView(R.id.iv_first_launch_view)
    public ImageView mIvFirstLaunch;
    @BindView(R.id.tv_start_loading)
    public TextView tvStartLoading;
    @BindView(R.id.tv_start_animation_skip)
    public TextView tvStartAnimationSkip;
    public static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Set true by every ending of requestPermission (granted, denied, the 48-hour skip, an
     * exception, or below Android M). It is one of the two flags scheduleJump needs, and
     * jumpToMain resets it.
     */
    public boolean permissionHandled = false;
    /**
     * Second flag for scheduleJump. It is set by startPermissionRequest and by the ad failure,
     * close, show-failure and video-finish callbacks, and reset by jumpToMain.
     */
    public boolean permissionRequested = false;
    /**
     * Created in loadSplashAd before load() is called, so the listener can read it. onDestroy
     * destroys it and sets it to null.
     */
    public SplashAdLoader adLoader;
    // 为 true 时不跳转主页，直接结束
    public boolean skipMainActivity;
    /**
     * Set when the splash ad is clicked so that onResume goes on to the main screen once the user
     * comes back.
     */
    public boolean pendingJump = false;
    /**
     * Every assignment in this class sets it to true. It is pushed into UserPrefs and the
     * application, and passed to MainActivity.start.
     */
    public boolean storeCheckHide = true;
    /**
     * Set when a splash ad request starts. scheduleJump turns the elapsed time into whole seconds
     * for logging and clamps negative values to zero.
     */
    public long startTime;
    /**
     * Logged as "realload" with the splash ad request, and overwritten from the shield config in
     * requestAdvertShield.
     */
    public boolean advertShield = true;
    /**
     * Replaced in parseIntentAndInit by the intent's "startSource" extra when that extra is
     * non-empty; it is passed to most ad and finish log calls.
     */
    public String startSource = "启动页-正常启动";
    /**
     * Loaded from the "isFirstLoadNew" preference, defaulting to true. The preference is cleared
     * after agreement and when the main screen opens.
     */
    public boolean isFirstLoad = true;
    public int requestCode = 1890011;
    /**
     * At most one timer is live, because startCountDown always cancels the previous one through
     * cancelCountDown first.
     */
    public CountDownTimer countDownTimer;
    //记录是否加载完成配置
    public boolean loadingDone;
    //当前进度
    public int loadingProgress;
    //当前加载动画帧数
    public int loadingTick;
    //是否可以显示进度
    public boolean progressEnabled = true;

    /**
     * Holds the one-second deferred requestDeviceInfo. A MSG_REQUEST_DEVICE_INFO event cancels it
     * and sends the request at once.
     */
    public final Handler delayHandler = new Handler();

    /**
     * Filled asynchronously by the tab list request, so it may still be null when jumpToMain
     * passes it to MainActivity.
     */
    public List<MainTab> mainTabs;

    /**
     * Collects the progress-text observers so onDestroy can dispose pending delayed emissions
     * before they touch views.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Event codes read in onMessage; any other code is ignored.
     */
    private static final int MSG_REQUEST_DEVICE_INFO = 400;
    private static final int MSG_SHOW_TOAST = 601;


    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.iv_first_launch_view) {
            requestPermission();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mIvFirstLaunch.setOnClickListener(this);
        AppInitHelper.init(this, false);
        EventBusHelper.register(this);
        parseIntentAndInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        releaseAdLoader();
        handler.removeCallbacksAndMessages(null);
        cancelCountDown();
        disposables.clear();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(EventMessage event) {
        if (event == null) {
            return;
        }
        switch (event.getWhat()) {
            case MSG_REQUEST_DEVICE_INFO:
                delayHandler.removeCallbacksAndMessages(null);
                requestDeviceInfo();
                break;
            case MSG_SHOW_TOAST:
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ThreadUtil.postDelayed(() -> showToast(event.getData()), 600);
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if (pendingJump) {
            jumpToMain();
        }
        if (MetaDataUtils.isLoginChecked()) {
            UserAgreementChecker.getInstance(this).check(isAgreementRequired -> {
                if (!isAgreementRequired) {
                    MetaDataUtils.setLoggedOut(false);
                    showPolicyDialog(false);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // 空实现：禁用返回键
    }

    @SuppressLint("CheckResult")
    private void showToast(String content) {
        if (tvToast.getVisibility() != View.VISIBLE) {
            tvToast.setVisibility(View.VISIBLE);
        }
        tvToast.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }


    /**
     * Without a connection no ad is requested, and only scheduleJump is tried. A null activity
     * means neither an ad nor a jump is set up by this method. Otherwise the ad is rendered into
     * mAdContainer, and the listener drives the jump.
     */
    public void loadSplashAd(String adPosId, Activity activity) {
        if (!ConnectionUtil.isConnected()) {
            scheduleJump();
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("realload", advertShield);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PermissionLogger.logEvent("launcher_splash_ad_request", data);
        PermissionLogger.logAdRequest(startSource, adPosId);
        // Reference time for the total duration that scheduleJump logs.
        startTime = System.currentTimeMillis();
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(mAdContainer);
        if (activity != null) {
            adLoader = new SplashAdLoader(activity, new SceneAdRequest(adPosId), params, new AdListener() {

                /**
                 * 广告加载失败，暂时跳转
                 *
                 * @param error 错误信息
                 */
                @Override
                public void onAdFailed(String error) {
                    LogUtil.log(TAG, "onAdFailed");
                    // Marking the request step as done lets scheduleJump post the jump once
                    // permissions are also handled.
                    permissionRequested = true;
                    scheduleJump();
                    PermissionLogger.logSplashResult(2, "", "", "20", 0);
                }

                @Override
                public void onAdClosed() {
                    LogUtil.log(TAG, "onAdClosed");
                    permissionRequested = true;
                    // The ad ended on its own, so any delayed jump is dropped. The jump happens at
                    // once only if permissions are already handled; otherwise the permission
                    // callback's scheduleJump takes over.
                    handler.removeCallbacksAndMessages(null);
                    PermissionLogger.logAdClosed(startSource, adPosId);
                    if (permissionHandled) {
                        jumpToMain();
                    }
                }

                /**
                 * 开屏广告点击触发
                 */
                @Override
                public void onAdClicked() {
                    LogUtil.log(TAG, "onAdClicked");
                    PermissionLogger.logAdClick("", 2, 0, "20", 2, "");
                    // onResume reads this flag to continue to the main screen after the user
                    // returns from the ad target.
                    pendingJump = true;
                }

                @Override
                public void onAdShowed() {
                    LogUtil.log(TAG, "onAdShowed");
                    // Removing the pending jump keeps the 2-second timer from closing this screen
                    // while the ad is on display.
                    handler.removeCallbacksAndMessages(null);
                    if (adLoader != null && adLoader.getAdInfo() != null) {
                        double ecpm = adLoader.getAdInfo().getEcpm();
                        // Only a non-negative eCPM is reported, and the response is ignored.
                        if (ecpm >= 0) {
                            RequestUtil.request("/callshow-account/api/user/openScreenECPM", BaseModel.class, map -> map.put("ecpm", ecpm), (response) -> {
                            });
                        }
                    }
                    PermissionLogger.logEvent("launcher_splash_ad_show");
                    PermissionLogger.logAdShow("", 2, 0, "20", 2, "");
                    PermissionLogger.logAdShowed(startSource, adPosId);
                }

                @Override
                public void onAdShowFailed() {
                    LogUtil.log(TAG, "onAdShowFailed");
                    // Handled like a load failure: the flag is set and a delayed jump is
                    // attempted.
                    permissionRequested = true;
                    scheduleJump();
                    PermissionLogger.logAdShowFailed(startSource, adPosId);
                }

                @Override
                public void onVideoFinish() {
                    LogUtil.log(TAG, "onVideoFinish");
                    permissionRequested = true;
                    // Same ending as onAdClosed, for video ads that finish playing.
                    handler.removeCallbacksAndMessages(null);
                    if (permissionHandled) {
                        jumpToMain();
                    }
                }

                @Override
                public void onAdLoaded() {
                    LogUtil.log(TAG, "onAdLoaded");
                    // The slogan is hidden through findViewById when the bound field is null. The
                    // loading animation, text and skip button are hidden, and the countdown is
                    // stopped before the ad is shown, so the progress text no longer updates
                    // behind the ad.
                    if (adLoader != null) {
                        if (mIvSlogan == null) {
                            findViewById(R.id.iv_start_slogan).setVisibility(View.GONE);
                        } else {
                            mIvSlogan.setVisibility(View.GONE);
                        }
                        if (mLottieAnimationView != null) {
                            mLottieAnimationView.cancelAnimation();
                            mLottieAnimationView.setVisibility(View.GONE);
                            tvStartLoading.setVisibility(View.GONE);
                            mIvStartLogo.setVisibility(View.VISIBLE);
                            tvStartAnimationSkip.setVisibility(View.GONE);
                        }
                        cancelCountDown();
                        adLoader.show(StartActivity.this);
                        PermissionLogger.logEvent("launcher_splash_ad_fill");
                        PermissionLogger.logAdFill(startSource, adPosId);
                        PermissionLogger.logSplashResult(2, "", "", "20", 1);
                    } else {
                        // A load callback with no loader is routed to the failure path, so the
                        // startup flow still goes on.
                        onAdFailed("广告数据为空");
                    }
                }

            });
            adLoader.load();
            PermissionLogger.logAdLoadEnd(startSource, adPosId);

        }

    }

    private void parseIntentAndInit() {
        // A true "type" extra keeps jumpToMain from opening MainActivity; the screen only
        // finishes.
        skipMainActivity = getIntent().getBooleanExtra("type", false);

        isFirstLoad = MetaDataUtils.getBoolean("isFirstLoadNew", true);
        startSource = getIntent().getStringExtra("startSource");
        if (TextUtils.isEmpty(startSource)) {
            startSource = "启动页-正常启动";
        }
        PermissionLogger.setStartSource(startSource);

        // Only type A users get the animated loading screen; for others the static logo and slogan
        // stay.
        boolean isUserTypeA = CallShowApplication.getCallShowApplication().isUserTypeA();
        if (isUserTypeA) {
            startLottieAnimation();
        }

        // A returning user with agreement required is marked logged out. Nothing further is
        // started from here: no dialog, no permission request and no jump. A returning user
        // without that requirement skips the dialog through showPolicyDialog(false).
        if (!isFirstLoad) {
            UserAgreementChecker.getInstance(this).check(isAgreementRequired -> {
                if (isAgreementRequired) {
                    SceneAdSdk.onlyCheckUserLogout(this);
                    UserSession.setLoggedIn(false);
                    MetaDataUtils.setLoggedOut(true);
                } else {
                    showPolicyDialog(false);
                }
            });
        } else {
            showPolicyDialog(true);
        }
    }

    private void showPolicyDialog(boolean force) {
        // Wrapped in runOnUiThread so it can be called from checker and network callbacks, which
        // may not run on the main thread.
        runOnUiThread(() -> {
            if (shouldShowPolicy(force)) {
                PermissionLogger.logEvent("launcher_agree_dialog_show");
                // Both dialogs are non-cancelable, so the user must pick a button. Disagreeing
                // once opens the second dialog variant. Agreeing in either dialog reaches
                // onPolicyAgreed, and disagreeing in the second finishes the activity.
                PrivacyAgreementDialog policyAgreeDialog = new PrivacyAgreementDialog(StartActivity.this, 1);
                policyAgreeDialog.setAgreeListener(v -> {
                    policyAgreeDialog.dismiss();
                    onPolicyAgreed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }).setDisagreeListener(v -> {
                    PrivacyAgreementDialog againDialog = new PrivacyAgreementDialog(StartActivity.this, 2);
                    againDialog.setAgreeListener(v1 -> {
                        againDialog.dismiss();
                        onPolicyAgreed();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v1);
                    });
                    againDialog.setDisagreeListener(v2 -> {
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v2);
                    });
                    policyAgreeDialog.dismiss();
                    againDialog.setCancelable(false);
                    againDialog.show();
                    PermissionLogger.logEvent("启动页", 21, "不同意");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }).setCancelable(false).show();
                PermissionLogger.logEvent("启动页", 21);
            } else {
                // Skip path: agreement is assumed, and device info and permission requests start
                // without any dialog.
                ImeiUtil.agree = true;
                requestDeviceInfo();
                markPolicyAgreed();
                startPermissionRequest();
            }
        });
    }


    private void onPolicyAgreed() {
        // The first-launch preference is cleared here so the dialog is not shown again on the next
        // start. The agreement checker still decides whether to start the device info and
        // permission steps or to mark the user logged out.
        ImeiUtil.agree = true;
        if (isFirstLoad) {
            MetaDataUtils.putBoolean("isFirstLoadNew", false);
        }
        markPolicyAgreed();
        UserAgreementChecker.getInstance(this).check(isAgreementRequired -> {
            if (isAgreementRequired) {
                SceneAdSdk.onlyCheckUserLogout(this);
                UserSession.setLoggedIn(false);
                MetaDataUtils.setLoggedOut(true);
            } else {
                requestDeviceInfo();
                startPermissionRequest();
                PermissionLogger.logEvent("启动页", 21, "同意");
                PermissionLogger.logEvent("launcher_agree_dialog_close");
            }
        });
    }

    private boolean shouldShowPolicy(boolean force) {
        // True only on a forced first launch. For example, on a second launch isFirstLoad is
        // false, so the result is false whatever force is.
        return isFirstLoad && force;
    }

    private void startPermissionRequest() {
        // Setting the flag before the request means whichever permission callback runs, its
        // scheduleJump finds both flags set.
        permissionRequested = true;
        requestPermission();
    }

    //申请权限
    private void requestPermission() {
        PermissionLogger.logEvent("launcher_permission_request");
        // Below Android M permissions are granted at install, so the flow is marked handled and
        // moves on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Milliseconds since the last recorded denial; the limit of 172800000 equals 48 ×
                // 3600 × 1000, which is 48 hours.
                long refusedTimer = System.currentTimeMillis() - MetaDataUtils.getLong("key_refuse_start_permission_timer");

                // 48h内拒绝权限不再申请
                if (refusedTimer < 172800000) {
                    permissionHandled = true;
                    scheduleJump();
                } else {
                    PermissionHelper.request(StartActivity.this, new PermissionHelper.Callback() {
                        @Override
                        public void onGranted() {
                            PermissionLogger.logEvent("launcher_permission_response");
                            permissionHandled = true;
                            saveImei();
                            scheduleJump();
                            hideToast();
                        }

                        @Override
                        public void onDenied() {
                            // Storing the denial time starts the 48-hour window checked above.
                            MetaDataUtils.putLong("key_refuse_start_permission_timer", System.currentTimeMillis());
                            PermissionLogger.logEvent("launcher_permission_response");
                            permissionHandled = true;
                            scheduleJump();
                            hideToast();
                        }

                    });
                }
            } catch (Exception e) {
                PermissionLogger.logEvent("launcher_permission_response");
                e.printStackTrace();
                permissionHandled = true;
                scheduleJump();
            }
        } else {
            PermissionLogger.logEvent("launcher_permission_response");
            permissionHandled = true;
            scheduleJump();
        }
    }

    /**
     * Fires six independent requests with no ordering between them. Each callback writes its own
     * preferences, and none waits for the others. It runs again each time requestDeviceInfo
     * completes.
     */
    private void requestUserInfo() {
        RequestUtil.request("/callshow-account/api/video/point/info", AddCoinData.class, null, new RequestUtil.OnSubscribe<AddCoinData>() {
            @Override
            public void call(Optional<AddCoinData> result) {
                // Each value walks the Optional chain. An empty response, or a missing data
                // object, stores the default of 0 or false, overwriting the previous value.
                long firstPoint = result.map(AddCoinData::getData).map(AddCoinData.AddCoinInfo::getFirstPoints).orElse(0L);
                boolean isFirst = result.map(AddCoinData::getData).map(AddCoinData.AddCoinInfo::isFirstPoint).orElse(false);
                boolean isFirstSet = result.map(AddCoinData::getData).map(AddCoinData.AddCoinInfo::isFirstSetCallshow).orElse(false);
                UserPrefs.setFirstPoints(firstPoint);
                UserPrefs.setFirstPoint(isFirst);
                UserPrefs.setFirstSetCallshow(isFirstSet);
            }
        });
        RequestUtil.request("/callshow-account/api/user/userInfo", UserData.class, null, new RequestUtil.OnSubscribe<UserData>() {
            @Override
            public void call(Optional<UserData> result) {
                UserData.UserInfo data = result.map(UserData::getData).orElse(null);
                if (data != null) {
                    CallShowApplication.getCallShowApplication().setUserInfo(data);
                    UserPrefs.setNew(data.isNew());
                    UserPrefs.setShowNewRedTips(data.isShowNewRedTips());
                    UserPrefs.setTodayPoint(data.getTodayPoint());
                    UserPrefs.setPoint(data.getPoint());
                    // A returning user has the rookie tips cleared. A new user has a reward ad
                    // preloaded for position "742" and is marked as new.
                    if (!data.isNew()) {
                        MetaDataUtils.putBoolean("EarnCashTipsViewRookieToRookie", false);
                        MetaDataUtils.setRookieTipsShown(false);
                    } else {
                        RewardAdManager.getInstance().loadAd(StartActivity.this, new SceneAdRequest("742"), true);
                        MetaDataUtils.markNewUser();
                    }
                }
            }
        });
        RequestUtil.request("/callshow-account/openapi/business/back_award", UserReturnData.class, map -> map.put("type", 0), new RequestUtil.OnSubscribe<UserReturnData>() {
            @Override
            public void call(Optional<UserReturnData> result) {
                UserReturnData.UserReturnInfo data = result.map(UserReturnData::getData).orElse(null);
                if (data != null) {
                    UserPrefs.setRewardStatus(data.isStatus());
                    UserPrefs.setRewardPoint(data.getPoint());
                    // The awarded flag is only ever set to true here, never cleared.
                    if (data.isStatus()) {
                        MetaDataUtils.setRewardAwarded(true);
                    }
                }
            }
        });
        RequestUtil.request("/callshow-account/api/feature/config", NewUserGuideBean.class, null, result -> {
            NewUserGuideBean newUserGuideBean = result.orElse(null);
            // When the new-user pop is enabled, the stored "pop shown" flag is copied into the
            // application and then reset to false in preferences. Otherwise the application flag
            // is set to false.
            if (newUserGuideBean != null && newUserGuideBean.getData() != null
                    && newUserGuideBean.getData().getNewUserRedEnvelopePop().isPop()) {
                CallShowApplication.getCallShowApplication().setIsNewUserDialogShowing(MetaDataUtils.isNewUserPopShown());
                MetaDataUtils.setNewUserDialogShown(false);
            } else {
                CallShowApplication.getCallShowApplication().setIsNewUserDialogShowing(false);
            }
            // The two ringtone ad switches are written only when the config data is present;
            // otherwise their old values stay.
            if (newUserGuideBean != null && newUserGuideBean.getData() != null) {
                MetaDataUtils.putBoolean("ringSetAdSwitch", newUserGuideBean.getData().isRingSetAdSwitch());
                MetaDataUtils.putBoolean("ringSearchAdSwitch", newUserGuideBean.getData().isRingSearchAdSwitch());
            }
        });
        RequestUtil.request("/callshow-account/api/app/tab/list", TabData.class, map -> map.put("tabType", "2"), result -> {
            // The tab list is kept only when present; otherwise mainTabs keeps its previous value.
            result.map(TabData::getData)
                    .map(TabData.Data::getMainTab)
                    .ifPresent(tabs -> mainTabs = tabs);
        });
        // Config keys requested in one call; the callback below reads each one back from the
        // returned map.
        String[] keys = new String[]{"recommend_popup_user", "guide_user_set_wallpaper", "product_challshow_keep_live_service_time_new",
                "product_challshow_ad_1158_controller", "product_challshow_ad_1159_controller", "product_challshow_ad_1160_controller", "product_challshow_ad_200_1157_controller"};
        List<String> keyList = Arrays.asList(keys);
        RequestUtil.request("/callshow-account/api/sys/confList", ConfigData.class,
                map -> map.put("keyList", keyList), result -> {
                    // A null or failed result leaves every stored setting unchanged.
                    if (result == null || result.mapToBoolean(BaseModel::isFailure).orElse(false)) {
                        return;
                    }
                    Map data = result.map(ConfigData::getData)
                            .orElse(Collections.emptyMap());
                    if (data != null && !data.isEmpty()) {

                        boolean isUserTypeA = CallShowApplication.getCallShowApplication().isUserTypeA();
                        // Each config entry holds separate values per user type, and this letter
                        // selects the branch.
                        String userType = isUserTypeA ? "A" : "B";

                        // Shape is data[key][userType], holding a Boolean. For example, {"A":
                        // true, "B": false} stores false for a type B user. A missing branch
                        // leaves the stored value as it was.
                        Map recommendPopupMap = (Map) data.get("recommend_popup_user");
                        if (recommendPopupMap != null && !recommendPopupMap.isEmpty()) {
                            if (recommendPopupMap.get(userType) != null) {
                                MetaDataUtils.putBoolean("dialogOldUserCallShowRecommendUserType", (Boolean) Optional.ofNullable(recommendPopupMap.get(userType)).orElse(false));
                            }
                        }

                        Map wallpaperGuideMap = (Map) data.get("guide_user_set_wallpaper");
                        if (wallpaperGuideMap != null && !wallpaperGuideMap.isEmpty()) {
                            if (wallpaperGuideMap.get(userType) != null) {
                                MetaDataUtils.putBoolean("setUserWallpaper", (Boolean) Optional.ofNullable(wallpaperGuideMap.get(userType)).orElse(false));
                            }
                        }


                        // Shape is data[key]["15210"][userType], holding a String stored for the
                        // keep-alive service time.
                        Map keepLiveTimeMap = (Map) data.get("product_challshow_keep_live_service_time_new");
                        if (keepLiveTimeMap != null && !keepLiveTimeMap.isEmpty()) {
                            if (keepLiveTimeMap.get("15210") != null) {
                                Map userTypeMap = (Map) keepLiveTimeMap.get("15210");
                                if (userTypeMap != null && !userTypeMap.isEmpty()) {
                                    if (userTypeMap.get(userType) != null) {
                                        MetaDataUtils.putString("key_keep_live_service_time", (String) Optional.ofNullable(userTypeMap.get(userType)).orElse(""));
                                    }
                                }
                            }
                        }

                        // Shape is data[key]["15210"][userType]["New" or "Old"], holding a
                        // Boolean. UserPrefs.isNewVersion() picks "New" or "Old". For example,
                        // {"15210": {"A": {"New": true, "Old": false}}} stores true for a type A
                        // user on the new version.
                        Map gift1158Map = (Map) data.get("product_challshow_ad_1158_controller");
                        if (gift1158Map != null && !gift1158Map.isEmpty()) {
                            if (gift1158Map.get("15210") != null) {
                                Map userTypeMap = (Map) gift1158Map.get("15210");
                                if (userTypeMap != null && !userTypeMap.isEmpty()) {
                                    if (userTypeMap.get(userType) != null) {
                                        Map adTypeMap = (Map) userTypeMap.get(userType);
                                        if (UserPrefs.isNewVersion()) {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("New") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1158", (Boolean) Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1158 new" + Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                }
                                            }
                                        } else {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("Old") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1158", (Boolean) Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1158 new" + Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Same four-level shape and New/Old choice as the 1158 entry, stored under
                        // key_ad_show_1159.
                        Map gift1159Map = (Map) data.get("product_challshow_ad_1159_controller");
                        if (gift1159Map != null && !gift1159Map.isEmpty()) {
                            if (gift1159Map.get("15210") != null) {
                                Map userTypeMap = (Map) gift1159Map.get("15210");
                                if (userTypeMap != null && !userTypeMap.isEmpty()) {
                                    if (userTypeMap.get(userType) != null) {
                                        Map adTypeMap = (Map) userTypeMap.get(userType);

                                        if (UserPrefs.isNewVersion()) {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("New") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1159", (Boolean) Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1159 new" + Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                }
                                            }
                                        } else {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("Old") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1159", (Boolean) Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1159 new" + Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Same four-level shape and New/Old choice, stored under key_ad_show_1160.
                        Map gift1160Map = (Map) data.get("product_challshow_ad_1160_controller");
                        if (gift1160Map != null && !gift1160Map.isEmpty()) {
                            if (gift1160Map.get("15210") != null) {
                                Map userTypeMap = (Map) gift1160Map.get("15210");
                                if (userTypeMap != null && !userTypeMap.isEmpty()) {
                                    if (userTypeMap.get(userType) != null) {
                                        Map adTypeMap = (Map) userTypeMap.get(userType);

                                        if (UserPrefs.isNewVersion()) {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("New") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1160", (Boolean) Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1160 new" + Optional.ofNullable(adTypeMap.get("New")).orElse(false));
                                                }
                                            }
                                        } else {
                                            if (adTypeMap != null && !adTypeMap.isEmpty()) {
                                                if (adTypeMap.get("Old") != null) {
                                                    MetaDataUtils.putBoolean("key_ad_show_1160", (Boolean) Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                    LogUtil.log("GIFTAD", "1160 new" + Optional.ofNullable(adTypeMap.get("Old")).orElse(false));
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }


                        // Three levels only, with no New/Old split: data[key]["15210"][userType]
                        // holds the Boolean stored as keyFirstSetCallShowAd.
                        Map gift1157Map = (Map) data.get("product_challshow_ad_200_1157_controller");
                        if (gift1157Map != null && !gift1157Map.isEmpty()) {
                            if (gift1157Map.get("15210") != null) {
                                Map userTypeMap = (Map) gift1157Map.get("15210");
                                if (userTypeMap != null && !userTypeMap.isEmpty()) {
                                    if (userTypeMap.get(userType) != null) {
                                        MetaDataUtils.putBoolean("keyFirstSetCallShowAd", (Boolean) Optional.ofNullable(userTypeMap.get(userType)).orElse(false));
                                    }
                                }
                            }
                        }
                    }
                });

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "1000";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(id, name, importance);
                channel.setShowBadge(true);
                channel.setDescription("顺心来电秀通知");
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setLightColor(Color.GREEN);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On success the shield values are logged. On failure advertShield keeps its current value.
     * Either way the values are pushed to UserPrefs and the application, and the forced policy
     * dialog path is entered.
     */
    private void requestAdvertShield() {
        PermissionLogger.logEvent("launcher_advertShield_request");
        RequestUtil.request("/callshow-account/api/feature/shieldConfig", ShieldConfig.class, null, result -> {
            ShieldConfig.DataBean data = result.map(ShieldConfig::getData).orElse(null);
            if (data != null) {
                storeCheckHide = true;
                advertShield = data.isAdvertShield();
                JSONObject params = new JSONObject();
                try {
                    params.put("success", true);
                    params.put("storeCheckHide", storeCheckHide);
                    params.put("advertShield", advertShield);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PermissionLogger.logEvent("launcher_advertShield_response", params);
            }
            UserPrefs.setStoreCheckHide(storeCheckHide);
            CallShowApplication.getCallShowApplication().setIsStoreCheckHide(storeCheckHide);
            CallShowApplication.getCallShowApplication().setIsAdvertShield(advertShield);
            showPolicyDialog(true);

        });

    }

    /**
     * Replaces the start source in the logger with the install channel. The notification channel
     * is created only on Android O and later, and only when notifications are enabled.
     */
    private void initChannelAndNotification() {
        String channel = ChannelUtil.getChannel(getApplicationContext());
        PermissionLogger.setStartSource(channel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean notificationEnabled = NotificationUtil.isNotificationEnabled(this);
            if (notificationEnabled)
                createNotificationChannel("1000", "顺心来电秀通知", NotificationManager.IMPORTANCE_HIGH);
        }

    }

    /**
     * On first launch the device info request waits up to one second, and a
     * MSG_REQUEST_DEVICE_INFO event can send it sooner. Later launches send it at once.
     */
    private void requestDeviceInfoDelayed() {
        if (isFirstLoad) {
            EventBusHelper.register(this);
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(() -> requestDeviceInfo(), 1000);
        } else {
            requestDeviceInfo();
        }
    }

    //设置设备信息
    private void requestDeviceInfo() {
        PermissionLogger.logEvent("launcher_setdeviceinfo_request");
        RequestUtil.request("/callshow-account/api/user/setDeviceInfo", DeviceData.class, null, new RequestUtil.OnSubscribe<DeviceData>() {
            @Override
            public void call(Optional<DeviceData> result) {
                storeCheckHide = true;
                CallShowApplication.getCallShowApplication().setIsStoreCheckHide(true);
                CallShowApplication.getCallShowApplication().setIsAdvertShield(true);
                requestUserInfo();
            }
        });
    }

    /**
     * Does nothing below Android O or when the config has no data. Otherwise the launcher icon and
     * the application flag follow the server's iconShow value.
     */
    private void requestIconConfig() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        RequestUtil.request("/callshow-account/api/feature/shieldConfig", ShieldConfig.class, null, result -> {
            ShieldConfig.DataBean data = result.map(ShieldConfig::getData).orElse(null);
            if (data != null) {
                if (data.isIconShow()) {
                    CallShowApplication.getCallShowApplication().setIsHideIcon(false);
                    LauncherIconUtil.show(StartActivity.this);
                } else {
                    CallShowApplication.getCallShowApplication().setIsHideIcon(true);
                    LauncherIconUtil.hide(StartActivity.this);
                }
            }
        });
    }

    /**
     * The application-level flag makes the SDK initialisation and the stored agreement run once
     * per process, however many paths call this.
     */
    private void markPolicyAgreed() {
        if (!CallShowApplication.getCallShowApplication().isAgreePolicy) {
            CallShowApplication.getCallShowApplication().initDangerSDK(true);
            MetaDataUtils.setPolicyAgreed(true);
            ImeiUtil.agree = true;
            CallShowApplication.getCallShowApplication().isAgreePolicy = true;
        }
    }

    /**
     * Nulling the field lets startCountDown and onDestroy call this repeatedly without cancelling
     * a stale timer.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @OnClick(R.id.tv_start_animation_skip)
    public void startAnimationSkip(View view) {
        PermissionLogger.logEvent("启动页", "跳过", "");
    }

    private void hideToast() {
        if (tvToast.getVisibility() != View.GONE) {
            tvToast.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void startCountDown(final long millisInFuture, final int maxProgress, final boolean reloading) {
        if (isDestroyed()) return;
        cancelCountDown();
        long countDownInterval = reloading ? 300 : millisInFuture / maxProgress;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            /***
             * Callback fired on regular interval.
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                if (isDestroyed()) return;
                // Counts the dots in the current text and steps one dot, then two, then three,
                // then back to one, keeping the percentage at 98.
                if (reloading) {
                    if (tvStartLoading != null) {
                        String str = tvStartLoading.getText().toString();
                        String dot = ".";
                        String newStr = str.replace(dot, "");
                        int count = str.length() - newStr.length();
                        if (count == 1) {
                            tvStartLoading.setText("加载配置中98%..");
                        } else if (count == 2) {
                            tvStartLoading.setText("加载配置中98%...");
                        } else {
                            tvStartLoading.setText("加载配置中98%.");
                        }
                    }
                } else {
                    // One percent per tick, capped at maxProgress. Ticks that arrive during the
                    // throttle window still advance the number shown next.
                    ++loadingProgress;
                    if (loadingProgress > maxProgress) {
                        loadingProgress = maxProgress;
                    }
                    if (progressEnabled) {
                        Observable<String> observable = createProgressObservable();
                        // The text is set on the main thread after the 170 ms delay and shows the
                        // progress value at that moment, not at subscription time.
                        DisposableObserver<String> disposableObserver = observable.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                            @Override
                            public void onNext(@NonNull String value) {
                                if (isDestroyed()) return;
                                if (tvStartLoading != null) {
                                    switch (loadingTick) {
                                        case 0:
                                            tvStartLoading.setText("加载配置中" + loadingProgress + "%..");
                                            ++loadingTick;
                                            break;
                                        case 1:
                                            tvStartLoading.setText("加载配置中" + loadingProgress + "%...");
                                            ++loadingTick;
                                            break;
                                        case 2:
                                            tvStartLoading.setText("加载配置中" + loadingProgress + "%.");
                                            loadingTick = 0;
                                            break;
                                    }
                                    progressEnabled = true;
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        disposables.add(disposableObserver);
                        // Blocks new subscriptions until onNext re-enables it, so the text updates
                        // at most about once per delayed emission.
                        progressEnabled = false;
                    }
                }
            }

            //CountDownTimer finished
            @Override
            public void onFinish() {
                if (isDestroyed()) return;
                // Phase chain: the 1500 ms phase reaches 65, and its finish sets loadingDone and
                // runs a 500 ms phase up to 98. That finish starts an 8-second reloading phase,
                // which then restarts itself each time it finishes until cancelled or destroyed.
                loadingProgress = maxProgress;
                if (!loadingDone) {
                    loadingDone = true;
                    startCountDown(500, 98, false);
                } else {
                    tvStartLoading.setText("加载配置中98%...");
                    startCountDown(8000, 98, true);
                }
            }
        };
        countDownTimer.start();
    }

    private void startLottieAnimation() {
        if (mLottieAnimationView != null) {
            // Repeats without end; the loading screen stays until an ad loads or the activity is
            // destroyed.
            mLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
            mLottieAnimationView.setAnimation("lottie/start.json");
            mLottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The visibility check lets the first animation frame swap in the loading text
                    // and skip button and start the countdown. Later frames skip this block,
                    // because the slogan is already INVISIBLE.
                    if (mIvSlogan != null && mIvSlogan.getVisibility() != View.INVISIBLE) {
                        mIvSlogan.setVisibility(View.INVISIBLE);
                        mIvStartLogo.setVisibility(View.INVISIBLE);
                        tvStartLoading.setVisibility(View.VISIBLE);
                        tvStartAnimationSkip.setVisibility(View.VISIBLE);
                        startCountDown(1500, 65, false);
                    }
                }
            });
            mLottieAnimationView.playAnimation();
        }
    }


    private void releaseAdLoader() {
        // Destroys the loader and drops the reference, so repeated calls do nothing.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }


    private Observable<String> createProgressObservable() {
        // defer builds a fresh delayed emission for each subscription; RxJava's delay emits on its
        // computation scheduler, so callers must move to the main thread.
        return Observable.defer(() -> Observable.just("").delay(170, TimeUnit.MILLISECONDS));
    }

    private void scheduleJump() {
        // Both flags are required. Removing earlier callbacks merges repeated calls into a single
        // jump 2 seconds after the last call. The logged duration is in whole seconds: a start
        // 5300 ms earlier logs 5.
        if (permissionHandled && permissionRequested) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                jumpToMain();
                //总共耗时
                long totalDuration = (System.currentTimeMillis() - startTime) / 1000;
                PermissionLogger.logEvent(2, "", "", "20", 0, true, totalDuration < 0 ? 0 : totalDuration);
            }, 2000);
        }
    }

    private void jumpToMain() {
        // Clearing both flags first means a late permission or ad callback cannot post another
        // jump unless both flags are set again.
        permissionRequested = false;
        permissionHandled = false;
        if (!skipMainActivity) {
            PermissionLogger.logFinishStart();
            // The original intent and the tab list are forwarded, and the first-launch preference
            // is cleared only when the main screen is actually opened.
            MainActivity.start(StartActivity.this, storeCheckHide, mainTabs, getIntent());
            if (isFirstLoad) {
                MetaDataUtils.putBoolean("isFirstLoadNew", false);
            }
        }
        PermissionLogger.logFinish(startSource);
        if (!isDestroyed() || !isFinishing()) {
            finish();
        }
    }

    private int countUnfinishedPermissions() {
        // Returns how many permissions in the map are not granted. When exactly one is missing, it
        // returns the negative of that permission's key instead. For example, {1: true, 2: false}
        // gives -2, {2: false, 5: false} gives 2, and all granted gives 0.
        Map<Integer, Boolean> permissions = PermissionChecker2.check(this);
        int count = 0;
        int permission = 0;
        for (int i : permissions.keySet()) {
            if (!permissions.get(i)) {
                count++;
                permission = -i;
            }
        }
        if (count == 1) {
            return permission;
        } else {
            return count;
        }
    }


    private void reportChannelState() {
        int unfinished = countUnfinishedPermissions();
        // Reports whether any pending tasks are queued, together with the permission count or code
        // computed above.
        ChannelUtil.report(!PendingTaskQueue.getTasks().isEmpty(), unfinished);
    }

    private void saveImei() {
        String imei = MetaDataUtils.getString("imei");
        // A device ID is read and stored only when the platform allows it and none is saved yet.
        // In every other case the application-level value is set to empty, even when a stored
        // value already exists.
        if (DeviceInfo.isImeiAvailable() && TextUtils.isEmpty(imei)) {
            String newImei = ImeiUtil.getImei();
            // Stored in preferences and in the application, and the application then saves its
            // device info.
            if (!TextUtils.isEmpty(newImei)) {
                MetaDataUtils.putString("imei", newImei);
                CallShowApplication.getCallShowApplication().setImei(newImei);
                CallShowApplication.getCallShowApplication().saveDeviceInfoForImei();
            } else {
                CallShowApplication.getCallShowApplication().setImei("");
            }
        } else {
            CallShowApplication.getCallShowApplication().setImei("");
        }
    }


}
