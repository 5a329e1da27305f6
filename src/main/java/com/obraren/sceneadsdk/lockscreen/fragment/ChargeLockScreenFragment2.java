/*
 * Fragment for the charging lock screen, hosting a LockerScreenView2. initView finds that view,
 * hands it the child fragment manager and the host activity as its handler, and tracks an event.
 * initData registers a screen on/off receiver and applies the ad-slide setting from config. The
 * view is resumed in onResume and told when the screen turns on. onDestroy destroys it and
 * unregisters the receiver.
 */
package com.obraren.sceneadsdk.lockscreen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.adcore.base.views.base.BaseFragment;
import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;
import com.obraren.sceneadsdk.lockscreen.LockerScreenView2;

import unnamed.AdConfigManager;
import unnamed.LockerEventTracker;
import unnamed.LockerScreenHandler;

/**
 * 充电锁屏fragment
 */
public class ChargeLockScreenFragment2 extends BaseFragment {
    public LockerScreenView2 lockScreenView;
    public BroadcastReceiver screenReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.lockersdk_fragment_chare_lock_screen_2;
    }

    @Override
    public void initData() {
        registerScreenReceiver();
        ConfigBean configBean = AdConfigManager.getInstance(getContext()).getConfig();
        // The slide setting is applied only when a config exists and the view has been found.
        // Otherwise the view keeps its default.
        if (configBean != null && lockScreenView != null) {
            lockScreenView.setAdCanScroll(configBean.isAdCanSlide());
        }
    }

    @Override
    public void initView() {
        lockScreenView = mRootView.findViewById(R.id.lock_screen_view);
        lockScreenView.setFragmentManager(getChildFragmentManager());
        // The host activity must implement LockerScreenHandler, or this cast throws a
        // ClassCastException.
        lockScreenView.setHanlder((LockerScreenHandler) getActivity());
        LockerEventTracker.getInstance(getContext()).track("000000", "4");

    }

    @Override
    public void onDestroy() {
        if (lockScreenView != null) {
            lockScreenView.destroy();
        }
        if (screenReceiver != null) {
            // The receiver was registered on the activity, so it is unregistered on that same
            // activity.
            getActivity().unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lockScreenView != null) {
            lockScreenView.resume();
        }
    }

    //监听屏幕开关
    private void registerScreenReceiver() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with a null or empty action are ignored.
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                // The screen-off branch does nothing. Only the screen-on event reaches the view.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {// 屏幕关闭
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {// 屏幕开启
                    if (lockScreenView != null) {
                        lockScreenView.onScreenOn();
                    }
                }
            }
        };
        // Screen on/off broadcasts are delivered only to receivers registered at runtime, which is
        // why the receiver is registered in code.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenReceiver, filter);
    }
}
