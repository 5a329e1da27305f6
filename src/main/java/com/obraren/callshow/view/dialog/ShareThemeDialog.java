/*
 * Confirms before sharing. The share button sends the theme's title and video URL as plain text
 * through a chooser and logs the click for the given page.
 */
package com.obraren.callshow.view.dialog;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obraren.callshow.base.bean.ThemeData;

import unnamed.PermissionLogger;

/**
 * Offers to share a theme: its title and video link go to the system's share sheet.
 */
public class ShareThemeDialog {
    private final Activity activity;
    private final ThemeData theme;
    private final String page;

    public ShareThemeDialog(Activity activity, ThemeData theme, String page) {
        this.activity = activity;
        this.theme = theme;
        this.page = page;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("分享来电秀")
                .setMessage("把「" + theme.getTitle() + "」分享给好友")
                .setPositiveButton("分享", (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    // The title and the URL, joined by one space, make up the whole message.
                    send.putExtra(Intent.EXTRA_TEXT, theme.getTitle() + " " + theme.getVideoUrl());
                    // The chooser lists the apps that accept plain text and asks each time, rather
                    // than using a default.
                    activity.startActivity(Intent.createChooser(send, "分享到"));
                    PermissionLogger.trackDialogClick(page, 25, "分享");
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
