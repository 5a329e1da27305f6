/*
 * Live wallpaper that loops a video file whose path is kept in shared preferences. setVideo writes
 * the path and the sound flag, and setWallpaper asks the system to make this service the live
 * wallpaper. Each engine plays the kept file on its surface and listens to the same preferences,
 * so a later setVideo restarts playback with the new file while a surface exists. Visibility
 * changes pause and resume the player, and losing the surface or the engine releases it.
 */
package com.obraren.wallpapersdk.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * A live wallpaper that plays the prepared video file in a loop (muted unless its sound was asked
 * for).
 */
public class VideoWallpaperService extends WallpaperService {
    private static final String PREFS = "video_wallpaper";

    /** Keeps the file the wallpaper plays. */
    public static void setVideo(Context context, String path, boolean withSound) {
        // Each key whose value changes notifies the engines' listener once, so changing both path
        // and sound restarts playback twice.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("path", path).putBoolean("sound", withSound).apply();
    }

    /** Whether this service is the live wallpaper. */
    public static boolean isActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo returns null for a static wallpaper, which gives false; otherwise the
        // current service's class name is compared with this one.
        return info != null && VideoWallpaperService.class.getName().equals(info.getServiceName());
    }

    /**
     * Applies this service as the live wallpaper: the system's live-wallpaper page asks the user;
     * once it is the live wallpaper, its engine just switches to the file kept last.
     */
    public static void setWallpaper(Context context) {
        // When this service is already active nothing is launched; the engine picks up the newly
        // kept file through its preference listener.
        if (isActive(context)) {
            return;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperService.class));
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A device without the live-wallpaper page throws ActivityNotFoundException, a
        // RuntimeException, which is logged and swallowed here.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w("VideoWallpaperService", "setWallpaper: " + e);
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Every call creates a separate engine with its own player and preference listener.
        return new VideoEngine();
    }

    private class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private MediaPlayer player;
        private SurfaceHolder surface;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Registered here and removed in onDestroy, so the listener lasts exactly as long as
            // the engine.
            getSharedPreferences(PREFS, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            getSharedPreferences(PREFS, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            // release does nothing if onSurfaceDestroyed has already cleared the player.
            release();
            super.onDestroy();
        }

        /** A new file was kept: play it instead. */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Without a surface there is nowhere to draw; the new file is read when
            // onSurfaceCreated next calls play. The changed key is not checked, so either key
            // restarts playback.
            if (surface != null) {
                release();
                play(surface);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Kept so that a preference change can restart playback on this same surface.
            surface = holder;
            play(holder);
        }

        private void play(SurfaceHolder holder) {
            // The path is read fresh on every play, so the latest setVideo wins; if no path has
            // been kept yet, nothing plays and player stays null.
            String path = getSharedPreferences(PREFS, MODE_PRIVATE).getString("path", null);
            if (path == null) {
                return;
            }
            try {
                player = new MediaPlayer();
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                // Looping makes the clip repeat with no completion handling needed.
                player.setLooping(true);
                // Volume is 1 with sound and 0 (muted) otherwise; a missing flag means muted.
                float volume = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("sound", false) ? 1f : 0f;
                player.setVolume(volume, volume);
                // prepare runs synchronously on the engine's thread; any failure in these steps is
                // logged and playback does not start.
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.w("VideoWallpaperService", "play: " + e);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // There is no player before the first play or after release, so visibility changes are
            // then ignored.
            if (player != null) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared before release, so later preference changes do not try to play on a surface
            // that is gone.
            surface = null;
            release();
        }

        /**
         * Setting player to null after release makes repeated calls harmless and shows
         * onVisibilityChanged that there is nothing to control.
         */
        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
