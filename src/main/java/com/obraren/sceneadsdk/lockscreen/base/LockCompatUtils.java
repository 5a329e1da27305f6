/*
 * Decides which installed app's lock screen should take precedence. Candidate apps are found by
 * querying activities that match a custom action and category. A package's priority comes from
 * remote config first, with a fixed built-in table as fallback. comparePackages ranks two packages
 * by these priorities. isDefaultLockScreen and hasOtherLockScreenApp use that query to decide
 * whether this app's lock screen should run.
 */
package com.obraren.sceneadsdk.lockscreen.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LockScreenConfig;
import unnamed.LockScreenSwitchChecker;

public class LockCompatUtils {


    public static final String ACTION_LOCKSCREEN = "com.fafa.lockscreenaction";
    public static final String CATEGORY_LOCKSCREEN = "com.fafa.lockscreenaction.category";

    /**
     * A positive result means packageA outranks packageB, a negative result means it ranks lower,
     * and zero means they tie.
     */
    public static int comparePackages(Context context, String packageA, String packageB) {
        Integer priorityA = getPriority(context, packageA);
        Integer priorityB = getPriority(context, packageB);
        if (priorityA != null && priorityB != null) {
            // With both priorities known, the difference decides. For example, 1000 against 999
            // gives 1.
            return priorityA - priorityB;
        } else if (priorityA != null) {
            // A package that has a priority always outranks one that has none.
            return 1;
        } else if (priorityB != null) {
            return -1;
        } else {
            // When neither package has a priority, plain string order decides. For example,
            // "com.a" against "com.b" gives a negative value.
            return packageA.compareTo(packageB);
        }

    }

    public static Integer getPriority(Context context, String packageName) {


        // A priority from config wins over the built-in table.
        Integer priority = LockScreenConfig.getInstance(context).getPackagePriority(packageName);

        if(priority != null){
            return priority;
        }

        // The table is rebuilt on every call. A package found in neither source yields null.
        final Map<String, Integer> priorityPackages = new HashMap<String, Integer>() {{

            put("com.obraren.vipgift.all", 1000);
            put("com.obraren.jdd", 999);
            put("com.starbaba.starbaba", 998);
            put("com.obraren.finevideo", 997);
        }};

        return priorityPackages.get(packageName);
    }

    /**
     * 判断是否是默认的锁屏界面。
     * <p>存在优先级比当前应用高并且已开启的锁屏界面时返回false</p>
     */
    public static boolean isDefaultLockScreen(Context context) {
        List<ResolveInfo> resolveInfos = queryLockScreenActivities(context);
        LockScreenSwitchChecker lockScreenSwitchChecker = LockScreenSwitchChecker.getInstance(context);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            boolean enabled = lockScreenSwitchChecker.isEnabled(packageName);

            // The query can return this app's own entry, but comparing a package with itself gives
            // 0, so that entry never blocks. Only an enabled package that ranks strictly higher
            // makes this return false.
            if (comparePackages(context, packageName, context.getPackageName()) > 0 && enabled) {
                return false;
            }
        }
        return true;
    }


    public static List<ResolveInfo> queryLockScreenActivities(Context context) {
        Intent intent = new Intent(ACTION_LOCKSCREEN, null);
        intent.addCategory(CATEGORY_LOCKSCREEN);
        final PackageManager pm = context.getPackageManager();
        // The result lists only activities that match both the action and the category.
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * 判断当前系统上是否还有其他的锁屏界面
     * <p>目前的条件是锁屏包名不是当前应用的包名即可</p>
     */
    public static boolean hasOtherLockScreenApp(Context context) {
        List<ResolveInfo> resolveInfos = queryLockScreenActivities(context);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Any entry whose package differs from this app's is enough. With no matches at all,
            // the method returns false.
            if (!packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
