/*
 * Holds the lock screen on/off switch in the scenead_lockscreen preferences, where it defaults to
 * off. It also keeps two in-memory values: the integrator's lifecycle listener and whether the
 * lock screen is showing. Those two reset when the process restarts. The single instance is
 * created lazily with double-checked locking and uses the application context's preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 锁屏开关 (保存在本地) 与锁屏展示状态
 */
public class LockScreenManager {
    /**
     * Package-private so that LockScreenShowRecorder writes to the same file.
     */
    static final String PREFS = "scenead_lockscreen";
    private static final String KEY_ENABLED = "lock_screen_enabled";

    private static volatile LockScreenManager instance;

    private final SharedPreferences prefs;
    private LockScreenLifecycleListener lifecycleListener;
    /**
     * volatile, so a value set on one thread is seen at once by reads on other threads.
     */
    private volatile boolean showing;

    private LockScreenManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static LockScreenManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isLockScreenEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * 接入方设置的锁屏页生命周期监听, 可为 null
     */
    public LockScreenLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public void setLifecycleListener(LockScreenLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
