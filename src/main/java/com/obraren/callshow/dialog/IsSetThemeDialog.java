/*
 * A DialogFragment that asks whether to make the theme the call show, and forwards its two buttons
 * to the callback given at creation: confirm or cancel.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import unnamed.SetThemeDialogCallback;

/**
 * Opened by the call screen's hangup and answer buttons: set this theme as the call show?
 */
public class IsSetThemeDialog extends DialogFragment {
    /**
     * Held only in this field, not in the fragment's arguments, so a fragment the system
     * re-creates carries none and its buttons just close the dialog.
     */
    private SetThemeDialogCallback callback;

    public static IsSetThemeDialog newInstance(Activity activity, SetThemeDialogCallback callback) {
        IsSetThemeDialog dialog = new IsSetThemeDialog();
        dialog.callback = callback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Either button also dismisses the dialog, as AlertDialog does after a button's listener
        // runs.
        return new AlertDialog.Builder(requireActivity())
                .setMessage("喜欢这个来电秀吗？设置后来电时就能看到它")
                .setPositiveButton("设为来电秀", (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("再看看", (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }
}
