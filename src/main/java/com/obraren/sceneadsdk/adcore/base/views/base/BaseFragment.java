/*
 * Base fragment that inflates the subclass's layout into mRootView and runs two setup hooks in
 * order: initView inside onCreateView, then initData in onViewCreated, after the root has been
 * returned.
 */
package com.obraren.sceneadsdk.adcore.base.views.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 广告SDK Fragment基类: 加载 {@link #getLayoutId()} 到 {@link #mRootView}, 然后 initView / initData
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery; the container only
        // supplies layout params.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * @return 是否消费了返回键
     */
    public boolean onBackPressed() {
        // Returning true tells the caller that the back press was consumed; this default lets the
        // activity handle it.
        return false;
    }
}
