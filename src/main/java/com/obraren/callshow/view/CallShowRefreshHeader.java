/*
 * Draws a single centered white TextView as the refresh header and rewrites its text as
 * SmartRefreshLayout reports state changes and the end of a refresh.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The feed's pull-to-refresh header: one line of text that follows the refresh state.
 */
public class CallShowRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final TextView textView;

    public CallShowRefreshHeader(Context context) {
        super(context, null, 0);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // 16dp turned into pixels: at density 2.0 that is 32 px above and below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setText("下拉刷新");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not matched below, such as the finish states, leave the text unchanged, so the
        // message set in onFinish stays shown.
        if (newState == RefreshState.ReleaseToRefresh) {
            textView.setText("释放刷新");
        } else if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased) {
            textView.setText("正在刷新");
        } else if (newState == RefreshState.PullDownToRefresh || newState == RefreshState.None) {
            textView.setText("下拉刷新");
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        textView.setText(success ? "刷新完成" : "刷新失败");
        // The delay in ms the layout waits before closing the header, so the finish text stays
        // visible for 300 ms.
        return 300;
    }
}
