package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.util.RequestUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * One theme page of the feed (layout item_theme_video): the video host, the side buttons (like,
 * voice, wallpaper, ring), the set-show buttons and, in the preview state, the call screen's hangup
 * and answer buttons. The mute setting is shared by every item.
 */
public class VideoItemView extends FrameLayout {
    private static boolean sMute;

    private ThemeData theme;
    private boolean prepared;

    public VideoItemView(Context context) {
        super(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isMute() {
        return sMute;
    }

    public static void setIsMute(boolean mute) {
        sMute = mute;
    }

    /** Shows a theme in this item (called by the adapter). */
    public void bind(ThemeData data) {
        theme = data;
        prepared = false;
        ((TextView) findViewById(R.id.view_video_item_title)).setText(data.getTitle());
        ImageView cover = findViewById(R.id.view_video_item_cover);
        cover.setImageDrawable(null);
        if (!data.isVideo() && data.getImageUrl() != null) {
            loadImage(cover, data);
        }
        updateVideoViews();
        refreshButtons();
    }

    /** An image theme's picture, fetched from its URL off the main thread. */
    private void loadImage(ImageView cover, ThemeData data) {
        new Thread(() -> {
            try (InputStream in = new URL(data.getImageUrl()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                cover.post(() -> {
                    if (theme == data) {
                        cover.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                Log.w("VideoItemView", "image " + data.getImageUrl() + ": " + e);
            }
        }).start();
    }

    public ThemeData getTheme() {
        return theme;
    }

    /** The shared player put into this item (nothing here reads it). */
    public void setPlayerView(VideoPlayerView playerView) {
    }

    public void refreshButtons() {
        if (theme == null) {
            return;
        }
        TextView like = findViewById(R.id.view_video_item_like);
        like.setSelected(theme.isLike());
        like.setText(String.valueOf(theme.getLikeCount()));
        TextView voice = findViewById(R.id.view_video_item_voice_switch);
        voice.setSelected(sMute);
        voice.setText(sMute ? "静音" : "声音");
        String setShowText = theme.isCurrent() ? "当前来电秀" : "设为来电秀";
        ((TextView) findViewById(R.id.view_video_item_set_show)).setText(setShowText);
        ((TextView) findViewById(R.id.view_video_item_set_show_preview)).setText(setShowText);
    }

    /** Unlocked items are set without the unlock video; locked ones carry the lock mark. */
    public void setUnlocked(boolean unlocked) {
        findViewById(R.id.view_video_item_lock).setVisibility(unlocked ? GONE : VISIBLE);
    }

    /** The first frame is ready: the cover gives way to the video. */
    public void onVideoPrepared() {
        prepared = true;
        updateVideoViews();
    }

    /** Likes or un-likes the theme, here and on the server (actionType 1 like, 3 cancel). */
    public void toggleLike() {
        if (theme == null) {
            return;
        }
        ThemeData data = theme;
        boolean like = !data.isLike();
        data.setLike(like);
        data.setLikeCount(Math.max(0, data.getLikeCount() + (like ? 1 : -1)));
        refreshButtons();
        RequestUtil.post("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class, map -> {
            map.put("templateId", data.getId());
            map.put("actionType", like ? 1 : 3);
        }, result -> {
        });
    }

    public void toggleMute() {
        sMute = !sMute;
    }

    /** Cover until the video is ready (image themes keep it); the voice switch only on videos. */
    public void updateVideoViews() {
        if (theme == null) {
            return;
        }
        boolean video = theme.isVideo();
        findViewById(R.id.view_video_item_cover).setVisibility(video && prepared ? GONE : VISIBLE);
        View voice = findViewById(R.id.view_video_item_voice_switch);
        voice.setVisibility(video ? VISIBLE : GONE);
        voice.setSelected(sMute);
    }

    /** Preview: the call screen (hangup, answer, set-show between them); otherwise the plain set-show button. */
    public void setPreviewState(boolean preview) {
        findViewById(R.id.view_video_item_call_buttons).setVisibility(preview ? VISIBLE : GONE);
        findViewById(R.id.view_video_item_set_show).setVisibility(preview ? GONE : VISIBLE);
    }

    public boolean isRedPackageGuideShowing() {
        return findViewById(R.id.view_video_item_redpackage_guide).getVisibility() == VISIBLE;
    }
}
