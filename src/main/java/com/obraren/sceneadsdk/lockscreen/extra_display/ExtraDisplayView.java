/*
 * An image view that shows an optional extra promotion on the lock screen. Each time it is
 * attached, it requests a config. When the config is open and has a time range, it loads the
 * image, stores the skip protocol, and installs a click handler. That handler launches the
 * protocol, finishes the host activity and records a click. openSkipProtocol lets outside code
 * fire the stored protocol at most once. The detached flag makes callbacks that arrive after
 * detachment do nothing.
 */
package com.obraren.sceneadsdk.lockscreen.extra_display;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import unnamed.ProtocolLauncher;
import unnamed.ImageDisplayOptions;
import unnamed.ImageDisplayLoader;
import unnamed.ExtraDisplayModel;
import unnamed.RequestCallback;

/**
 * description： 额外广告展示
 */
public class ExtraDisplayView extends AppCompatImageView {

    public boolean detached;

    public String skipProtocol;

    public String timeRange;

    public ExtraDisplayModel statistics = new ExtraDisplayModel();

    public ExtraDisplayView(@NonNull Context context) {
        this(context, null);
    }

    public ExtraDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void openSkipProtocol() {
        // The protocol is cleared after one launch, and the click handler clears it too, so it can
        // never be launched twice through this method.
        if (skipProtocol != null) {
            ProtocolLauncher.launch(getContext(), skipProtocol);
            statistics.recordClick(getContext(), timeRange);
            skipProtocol = null;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // Each attach sends a new request. Re-attaching can therefore load the image and install
        // the click listener again.
        statistics.requestConfig(new RequestCallback<ExtraDisplayConfig>() {
            @Override
            public void onSuccess(ExtraDisplayConfig config) {
                if (detached) {
                    return;
                }

                // timeRange is stored even when the promotion stays hidden, and it is later passed
                // along with each recorded click.
                timeRange = config.getTimeRangeStr();
                // The promotion shows only when open equals exactly 1 and the time range is
                // non-empty. Otherwise the view stays unchanged and gets no click handler.
                if (config.getOpen() == 1 && !TextUtils.isEmpty(timeRange)) {

                    skipProtocol = config.getSkipProtocol();
                    ImageDisplayLoader.getInstance().displayImage(config.getImgLink(), ExtraDisplayView.this, ImageDisplayOptions.getDefault());
                    ExtraDisplayView.this.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Clearing the stored protocol first means a later openSkipProtocol
                            // call does nothing. The launch itself uses the protocol from config,
                            // not the field.
                            skipProtocol = null;
                            ProtocolLauncher.launch(ExtraDisplayView.this.getContext(), config.getSkipProtocol());
                            // The host is finished only when the view's context is an Activity.
                            // Any other context leaves the screen open.
                            if (ExtraDisplayView.this.getContext() instanceof Activity) {
                                ((Activity) ExtraDisplayView.this.getContext()).finish();
                            }
                            statistics.recordClick(ExtraDisplayView.this.getContext(), timeRange);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }
}
