/*
 * Lock screen activity that puts a charge lock-screen fragment over the whole content area and
 * lets that fragment handle back presses first.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.os.Bundle;

import com.obraren.sceneadsdk.lockscreen.base.BaseLockScreenActivity;
import com.obraren.sceneadsdk.lockscreen.fragment.ChargeLockScreenFragment2;

import unnamed.LockerScreenHandler;

/**
 * 锁屏页: 展示充电锁屏 {@link ChargeLockScreenFragment2}
 */
public class LockScreenActivity extends BaseLockScreenActivity implements LockerScreenHandler {
    private ChargeLockScreenFragment2 fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base onCreate, no fragment is added and
        // fragment stays null.
        if (isFinishing()) {
            return;
        }
        fragment = new ChargeLockScreenFragment2();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // When there is no fragment, or the fragment does not consume the press, the default back
        // handling runs.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
