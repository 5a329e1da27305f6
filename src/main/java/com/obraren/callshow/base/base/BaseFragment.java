/*
 * Gives each page a fixed setup order. onCreateView inflates getLayoutId, onViewCreated binds
 * ButterKnife fields and then runs initView, and onDestroyView dismisses the loading dialog and
 * unbinds. One ProgressDialog per page is made lazily and reused for every showLoading call.
 */
package com.obraren.callshow.base.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A page: inflates {@link #getLayoutId()}, binds its views with ButterKnife, then calls
 * {@link #initView}; holds the page's loading dialog.
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;
    private boolean destroyed;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    /** Reloads the page's content; pages that have content to reload override it. */
    public void refreshPage() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first so initView can use the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView(savedInstanceState);
    }

    /** The key this page registers its listeners under. */
    public String getPageKey() {
        // Class name plus identity hash, so two instances of one page class usually get different
        // keys.
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg, false);
    }

    public void showLoading(String msg, boolean cancelable) {
        // No dialog is made or shown once the page has no activity or that activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isDestroy() {
        // True after onDestroy, and also whenever the page is detached from its activity.
        return destroyed || getActivity() == null;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so the dialog does not outlive the page's view.
        hideLoadingDialog();
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
