package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Asked before a ring is set while a call show is set: clear the call show or keep it. Either way
 * the dialog's dismissal is reported last.
 */
public class ClearCallShowDialog {

    public interface Callback {
        void onConfirm();

        void onDismiss();

        void onCancel();
    }

    public static void show(Activity activity, Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("设置铃声后来电秀的视频原声将被替换，是否清除当前来电秀？")
                .setPositiveButton("清除", (dialog, which) -> callback.onConfirm())
                .setNegativeButton("保留", (dialog, which) -> callback.onCancel())
                .setOnDismissListener(dialog -> callback.onDismiss())
                .show();
    }
}
