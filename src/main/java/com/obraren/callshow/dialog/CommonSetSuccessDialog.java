/*
 * Shows a one-button confirmation titled after what was set, then reports the showing to
 * PermissionLogger with the page and type.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import unnamed.PermissionLogger;

/**
 * Says that a set worked: type 3 call show, 4 wallpaper, 5 ring.
 */
public class CommonSetSuccessDialog {

    public static void show(Activity activity, String page, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any type other than 4 or 5, not just 3, is titled as a call show.
        String what = type == 4 ? "壁纸" : type == 5 ? "铃声" : "来电秀";
        new AlertDialog.Builder(activity)
                .setTitle(what + "设置成功")
                .setPositiveButton("我知道了", null)
                .show();
        PermissionLogger.trackDialogShow(page, type);
    }
}
