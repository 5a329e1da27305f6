/*
 * Closes the host's lock screen whenever LockCompatUtils says this app is not the default lock
 * screen. It checks once on attach and again on every package add, change or removal broadcast.
 * attach must come before recycle. recycle unregisters the receiver and drops the host, after
 * which a late broadcast does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obraren.sceneadsdk.lockscreen.base.LockCompatUtils;

/**
 * 有优先级更高且已开启的锁屏时关闭本应用的锁屏; 应用安装、变更、卸载后重新判断
 */
public class DefaultLockScreenHelper implements LockScreenHelper {
    private LockScreenHost host;
    private BroadcastReceiver packageReceiver;

    @Override
    public void attach(LockScreenHost host) {
        this.host = host;
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeIfNotDefault();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI; without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        host.asContext().registerReceiver(packageReceiver, filter);
        closeIfNotDefault();
    }

    private void closeIfNotDefault() {
        if (host != null && !LockCompatUtils.isDefaultLockScreen(host.asContext())) {
            host.closeScreen();
        }
    }

    @Override
    public void recycle() {
        // The guard makes recycle a no-op when attach never ran or recycle already ran.
        if (host != null && packageReceiver != null) {
            host.asContext().unregisterReceiver(packageReceiver);
        }
        packageReceiver = null;
        host = null;
    }
}
