/*
 * Answers whether a package's lock screen is on. For this app it reads the LockScreenManager
 * switch; for any other package it only checks that the package is installed and enabled. The
 * single instance keeps the application context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 某个包的锁屏是否开启: 本应用看自己的锁屏开关, 其他应用看它是否安装并启用
 */
public class LockScreenSwitchChecker {
    private static volatile LockScreenSwitchChecker instance;

    private final Context context;

    private LockScreenSwitchChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LockScreenSwitchChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (LockScreenSwitchChecker.class) {
                if (instance == null) {
                    instance = new LockScreenSwitchChecker(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(String packageName) {
        if (context.getPackageName().equals(packageName)) {
            return LockScreenManager.getInstance(context).isLockScreenEnabled();
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // This is PackageManager's enabled flag for the app, which says nothing about that
            // app's own lock screen setting.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as off.
            return false;
        }
    }
}
