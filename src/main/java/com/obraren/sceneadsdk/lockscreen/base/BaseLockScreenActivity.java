/*
 * Base activity for the lock screen. onCreate finishes at once when the lock screen is disabled.
 * Otherwise it may attach a helper, and it forwards each lifecycle callback to a listener taken
 * from LockScreenManager. It records a show event, then measures how long the screen stays up,
 * reporting the duration in onDestroy. The manager's showing flag is set on the first window focus
 * and cleared in onDestroy. onNewIntent restarts the timer, so the reported duration counts from
 * the latest intent.
 */
package com.obraren.sceneadsdk.lockscreen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obraren.sceneadsdk.adcore.base.views.base.BaseActivity;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import unnamed.LockScreenManager;
import unnamed.LockScreenStatistics;
import unnamed.LockScreenShowRecorder;
import unnamed.DefaultLockScreenHelper;
import unnamed.LockScreenHelper;
import unnamed.LockScreenHost;
import unnamed.LockScreenConfig;
import unnamed.LockScreenLifecycleListener;

public class BaseLockScreenActivity extends BaseActivity implements LockScreenHost {

    /**
     * Boolean intent extra telling whether the screen was opened automatically. It defaults to
     * false when it is absent.
     */
    public static final String EXTRA_KEY_IS_AUTO_OPEN = "key_is_auto_open";

    public LockScreenHelper lockHelper;
    public LockScreenLifecycleListener lockController;
    /**
     * Cleared on the first focus gain, so the showing flag and the show time are recorded once per
     * activity instance.
     */
    public boolean firstFocus = true;
    public long startTime;
    public boolean autoOpen;
    /**
     * 调用后会触发{@link #onDestroy()}生命周期
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After this early finish, onDestroy still runs. There startTime is still 0, so no
        // duration is tracked, but setShowing(false) is still called.
        if (!LockScreenManager.getInstance(getApplicationContext()).isLockScreenEnabled()) {
            finish();
            return;
        }

        // The helper is created only when another package also declares a lock-screen activity.
        // Otherwise lockHelper stays null and releaseLockHelper does nothing.
        if (LockCompatUtils.hasOtherLockScreenApp(this)) {
            initLockHelper();
        }

        lockController = LockScreenManager.getInstance(getApplication()).getLifecycleListener();
        if (lockController != null) {
            lockController.onCreate();
        }

        Intent intent = getIntent();
        if (null != intent) {
            autoOpen = intent.getBooleanExtra(EXTRA_KEY_IS_AUTO_OPEN, false);
        }
        LockScreenStatistics.getInstance(getApplicationContext()).trackShow("锁屏展示", autoOpen);

        // The timer starts after the show event is tracked. For example, a startTime of 1000 and a
        // destroy at 61000 report 60000 ms.
        startTime = System.currentTimeMillis();

        LockScreenConfig.getInstance(getApplication()).fetchConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseLockHelper();
        if (lockController != null) {
            lockController.onDestroy();
        }
        LockScreenManager.getInstance(getApplication()).setShowing(false);
        if (startTime > 0) {
            // currentTimeMillis is read twice, so the logged value and the tracked value can
            // differ by a few milliseconds.
            long lockerTime = System.currentTimeMillis() - startTime;
            LockScreenStatistics.getInstance(getApplicationContext()).trackDuration(System.currentTimeMillis() - startTime, autoOpen);
            LogUtils.logi("BaseLockScreenActivity", "lockerTime : " + lockerTime);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the timer is reset here. autoOpen keeps the value read from the intent that created
        // the activity.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (lockController != null) {
            lockController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        if (lockController != null) {
            lockController.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (lockController != null) {
            lockController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lockController != null) {
            lockController.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && firstFocus) {
            firstFocus = false;
            LockScreenManager.getInstance(getApplication()).setShowing(true);
            LockScreenShowRecorder.getInstance(this).recordShowTime(System.currentTimeMillis());
        }
    }

    /**
     * 释放锁屏帮助类
     */
    @Override
    public void releaseLockHelper() {
        // Nulling the reference after recycle turns a second call into a no-op.
        if (lockHelper != null) {
            lockHelper.recycle();
            lockHelper = null;
        }
    }

    /**
     * 关闭锁屏界面
     */
    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public Context asContext() {
        return this;
    }

    /**
     * 初始化锁屏帮助类
     */
    @Override
    public void initLockHelper() {
        lockHelper = new DefaultLockScreenHelper();
        lockHelper.attach(this);
    }
}
