/*
 * The constructor lays out a black panel with a large time line above a smaller date line and
 * fills both at once; resume and onScreenOn refill them from the clock, and no other call changes
 * what is shown.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.LockerScreenHandler;

/**
 * Stand-in for the ad SDK's lock-screen view (an ad service, not rebuilt here): it shows the time and the
 * date, refreshed on resume and on screen-on; there is no ad in it.
 * Each call is logged (tag "LockerScreenView2").
 */
public class LockerScreenView2 extends FrameLayout {
    static final String TAG = "LockerScreenView2";

    private final TextView timeView;
    private final TextView dateView;

    public LockerScreenView2(Context context) {
        this(context, null);
    }

    public LockerScreenView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(56);
        dateView = new TextView(context);
        dateView.setTextColor(Color.WHITE);
        dateView.setTextSize(16);
        column.addView(timeView);
        column.addView(dateView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        showTime();
    }

    private void showTime() {
        Date now = new Date();
        timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        dateView.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now));
    }

    public void setAdCanScroll(boolean canScroll) {
        Log.d(TAG, "setAdCanScroll " + canScroll);
    }

    public void setFragmentManager(FragmentManager fm) {
    }

    public void setHanlder(LockerScreenHandler handler) {
    }

    public void resume() {
        Log.d(TAG, "resume");
        showTime();
    }

    public void onScreenOn() {
        Log.d(TAG, "onScreenOn");
        showTime();
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }
}
