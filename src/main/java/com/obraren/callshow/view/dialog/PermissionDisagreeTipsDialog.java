/*
 * Shows a two-button alert and wires its positive button after showing, so a click on it runs the
 * retry.
 */
package com.obraren.callshow.view.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Shown when the necessary permissions were refused: its button asks again.
 */
public class PermissionDisagreeTipsDialog {
    private final Activity activity;
    private final View.OnClickListener onRetry;

    public PermissionDisagreeTipsDialog(Activity activity, View.OnClickListener onRetry) {
        this.activity = activity;
        this.onRetry = onRetry;
    }

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("权限未开启")
                .setMessage("来电秀需要存储、通讯录和电话权限才能设置，请允许后再试")
                .setPositiveButton("去授权", null)
                .setNegativeButton("取消", null)
                .show();
        // The button exists only after show(). Replacing its listener stops the automatic dismiss,
        // hence the explicit dismiss before onRetry.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onRetry.onClick(v);
        });
    }
}
