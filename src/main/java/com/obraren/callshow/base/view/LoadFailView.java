/*
 * A full overlay inflated from view_load_fail; a retry tap is forwarded to the single listener set
 * by setOnRefreshListener.
 */
package com.obraren.callshow.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obraren.callshow.R;

/**
 * Shown over a page whose content failed to load; its retry button asks the page to load again.
 */
public class LoadFailView extends FrameLayout {
    private OnRefreshListener listener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public LoadFailView(Context context) {
        this(context, null);
    }

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views straight into this frame.
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this, true);
        findViewById(R.id.load_fail_retry).setOnClickListener(v -> {
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onRefresh();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE, so the hidden view takes no layout space.
        setVisibility(GONE);
    }
}
