package com.sensorsdata.analytics.android.sdk.autotrack.aop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Sensors Analytics SDK (an analytics service, not served by any registry here):
 * the fragment page-view hooks only log what would have been reported.
 */
public class FragmentTrackHelper {
    static final String TAG = "SensorsData";

    public static void trackFragmentResume(Object fragment) {
        Log.d(TAG, "resume " + fragment.getClass().getSimpleName());
    }

    public static void trackFragmentPause(Object fragment) {
        Log.d(TAG, "pause " + fragment.getClass().getSimpleName());
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        Log.d(TAG, "hidden " + hidden + " " + fragment.getClass().getSimpleName());
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
        Log.d(TAG, "view created " + fragment.getClass().getSimpleName());
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Log.d(TAG, "visible " + isVisibleToUser + " " + fragment.getClass().getSimpleName());
    }
}
