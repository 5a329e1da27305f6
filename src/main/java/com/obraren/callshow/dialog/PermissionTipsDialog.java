package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import unnamed.ActivityRouter;
import unnamed.EventBusHelper;

/**
 * Shown when permissions are still missing: the call show may not appear on every call. Each tip
 * shown is counted (message 20); from tipThreshold tips on, the feed locks unmarked themes behind
 * the unlock video.
 */
public class PermissionTipsDialog {
    public static int tipThreshold = 3;

    public static void show(Activity activity, Runnable onContinue) {
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("来电秀所需权限未全部开启，来电时可能无法正常显示")
                .setPositiveButton("继续设置", (dialog, which) -> onContinue.run())
                .setNegativeButton("去开启", (dialog, which) -> ActivityRouter.openPermissionSettings(activity))
                .show();
        EventBusHelper.post(20);
    }
}
