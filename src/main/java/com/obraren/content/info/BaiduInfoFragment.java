/*
 * Fragment that hosts an info-feed plugin view inside a FrameLayout it creates itself. The plugin
 * is built once both params and the container exist, whichever of setParams() or onCreateView()
 * comes second. Its ContentConfig comes from the arguments bundle or, when the bundle has none,
 * from a network fetch made after login. The plugin reports loading and error states to this
 * fragment, which forwards them to the IPluginViewState given to setLoading(). Lifecycle and key
 * events are passed on to the plugin, and the instrumented overrides also report to the analytics
 * helper.
 */
package com.obraren.content.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.obraren.content.IPluginViewState;
import com.obraren.content.IPluginWithViewState;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.network.ContentNetworkController;

import unnamed.InfoPlugin;
import unnamed.InfoPluginParams;
import unnamed.NetRequest;

public final class BaiduInfoFragment extends Fragment implements IPluginWithViewState, IPluginViewState {

    /**
     * Set by setParams(), which may be called before or after the view exists.
     */
    private InfoParams params;
    private ViewGroup container;
    private InfoPlugin plugin;
    private IPluginViewState viewState;
    /**
     * A channel from the arguments wins. Otherwise it is derived from the config's channel id when
     * the plugin is first built.
     */
    private String channel;

    public BaiduInfoFragment() {}

    private void showPlugin(InfoParams infoParams, ContentConfig config) {

        // The plugin is created only on the first call and reused afterwards, keeping its original
        // config and channel.
        if (plugin == null) {
            if (TextUtils.isEmpty(channel)) {
                channel = config == null ? null : String.valueOf(config.getChannelId());
            }
            plugin = new InfoPlugin(new InfoPluginParams(infoParams, config, channel));
        }
        View view = plugin.createView(container.getContext());
        // A null view is reported as loading state 4 and nothing is added. Otherwise the plugin is
        // told to report its states to this fragment.
        if (view == null) {
            changeLoading(4);
            return;
        } else {
            plugin.setLoading(this);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }



    /**
     * Reads the config and channel from the fragment arguments and goes to the network only when
     * the bundle holds no config.
     */
    private void loadConfig(@NonNull InfoParams infoParams) {
        Bundle args = getArguments();
        ContentConfig config = null;
        if (args != null) {
            config = (ContentConfig) args.getSerializable("intent_extra_data");
            channel = args.getString("intent_extra_channel");
        }

        // 加载配置
        if (config == null) {
            new ContentNetworkController(container.getContext())
                    .getContentConfig(infoParams.getContentId())
                    .success(new NetRequest.IResponse<ContentConfig>() {
                        @Override
                        public void onResponse(ContentConfig response) {
                            // 展示插件
                            showPlugin(infoParams, response);
                        }
                    })
                    .fail(new NetRequest.IResponseError() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed fetch reports error type 0 to the view state and passes the
                            // error message to the listener, if one is set.
                            changeError(0);
                            InfoListener listener = infoParams.getListener();
                            if (listener != null) {
                                listener.onLoadedError(error.getMessage());
                            }
                        }
                    })
                    .requestAfterLogin();
        } else {
            showPlugin(infoParams, config);
        }
    }

    @Override
    public void setLoading(IPluginViewState viewState) {
        // Stored even when no plugin exists yet. An existing plugin is rewired to report through
        // this fragment, which relays to viewState.
        this.viewState = viewState;
        if (this.plugin != null) {
            plugin.setLoading(this);
        }
    }

    @Override
    public void changeLoading(int state) {
        // State changes that arrive while no view state is set are dropped.
        if (this.viewState != null) {
            this.viewState.changeLoading(state);
        }
    }

    @Override
    public void changeError(int type) {
        if (this.viewState != null) {
            this.viewState.changeError(type);
        }
    }

    /**
     * Loads only when onCreateView has already made the container. Otherwise onCreateView loads
     * later with these params.
     */
    public void setParams(InfoParams params) {
        this.params = params;
        if (this.container != null && this.params != null) {
            loadConfig(params);
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returns false when no plugin exists, so the caller falls back to its own key handling.
        return plugin != null && plugin.onKeyDown(keyCode, event);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = new FrameLayout(inflater.getContext());
        if (this.params != null) {
            loadConfig(this.params);
        }
        return this.container;
    }

    @Override
    public void onDestroy() {
        // The plugin is torn down before the fragment's own onDestroy runs.
        if (this.plugin != null) {
            this.plugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (this.plugin != null) {
            this.plugin.onResume();
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        if (this.plugin != null) {
            this.plugin.onPause();
        }
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
