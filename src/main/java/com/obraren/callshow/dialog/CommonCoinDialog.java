package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import unnamed.CoinDialogCallback;

/**
 * The coins a set earned (type 3 call show, 4 wallpaper, 5 ring). Unless the coins are already
 * doubled, its double button hands over to the callback; isShow adds the new-user task line.
 */
public class CommonCoinDialog {

    public static void show(Activity activity, String page, int type, long point, boolean isDouble, boolean isShow, CoinDialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String what = type == 4 ? "壁纸" : type == 5 ? "铃声" : "来电秀";
        String message = (isDouble ? "奖励已翻倍：+" : "恭喜获得 +") + point + " 金币";
        if (isShow) {
            message += "\n新手任务完成，继续设置可赚更多金币";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(what + "设置成功")
                .setMessage(message)
                .setNegativeButton("关闭", (dialog, which) -> {
                    if (callback != null) {
                        callback.onClose();
                    }
                });
        if (!isDouble && callback != null) {
            builder.setPositiveButton("看视频翻倍", (dialog, which) -> callback.onDouble());
        }
        builder.show();
    }
}
