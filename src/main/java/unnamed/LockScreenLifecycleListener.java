/*
 * Callbacks for the lock screen page's lifecycle stages, from create to destroy.
 */
package unnamed;

/**
 * 锁屏页生命周期
 */
public interface LockScreenLifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
