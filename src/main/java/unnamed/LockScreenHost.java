/*
 * Lock screen page operations that a LockScreenHelper calls on: its context and closing the
 * screen.
 */
package unnamed;

import android.content.Context;

/**
 * 锁屏页
 */
public interface LockScreenHost {
    void releaseLockHelper();

    void closeScreen();

    Context asContext();

    void initLockHelper();
}
