package com.obraren.callshow.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obraren.callshow.base.bean.ThemeData;

/**
 * The feed's one player: a VideoView that streams a theme's video from its URL. The feed moves it
 * into the item on screen; it loops, and keeps the mute setting across videos.
 */
public class VideoPlayerView extends FrameLayout {
    private final VideoView videoView;
    private ThemeData theme;
    private MediaPlayer mediaPlayer;
    private boolean mute;
    private Runnable onVideoPrepared;
    private Runnable loadCompleteListener;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.setLooping(true);
            applyVolume();
            if (onVideoPrepared != null) {
                onVideoPrepared.run();
            }
            if (loadCompleteListener != null) {
                loadCompleteListener.run();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            // A video that can't be loaded ends the loading state as well.
            if (loadCompleteListener != null) {
                loadCompleteListener.run();
            }
            return true;
        });
    }

    public void setOnVideoPrepared(Runnable listener) {
        onVideoPrepared = listener;
    }

    public void setLoadCompleteListener(Runnable listener) {
        loadCompleteListener = listener;
    }

    public void play(ThemeData data, int position) {
        theme = data;
        mediaPlayer = null;
        videoView.setVideoPath(data.getVideoUrl());
        videoView.start();
    }

    /** Whether this theme is the one loaded and playing. */
    public boolean isPlaying(ThemeData data) {
        return theme != null && data != null && theme.getId() == data.getId() && videoView.isPlaying();
    }

    public boolean isMute() {
        return mute;
    }

    /** Stops and forgets the current video. */
    public void reset() {
        videoView.stopPlayback();
        theme = null;
        mediaPlayer = null;
    }

    /** Pauses (the feed never asks to release the decoder). */
    public void pausePlay(boolean release) {
        if (theme == null) {
            return;
        }
        videoView.pause();
    }

    /** Plays on with the shared mute setting (a resume unmutes), shown by the item that holds the player. */
    public void resumePlay() {
        setIsMute(VideoItemView.isMute());
        if (getParent() != null && getParent().getParent() instanceof VideoItemView) {
            ((VideoItemView) getParent().getParent()).refreshButtons();
        }
        if (theme == null || videoView.isPlaying()) {
            return;
        }
        videoView.start();
    }

    public void setIsMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Duration of the loaded video in ms; 0 before it is prepared. */
    public long getDuration() {
        return mediaPlayer == null ? 0 : Math.max(0, mediaPlayer.getDuration());
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void release() {
        reset();
        onVideoPrepared = null;
        loadCompleteListener = null;
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
