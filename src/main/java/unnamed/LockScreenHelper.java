package unnamed;

/**
 * 锁屏帮助类: 有其他应用也提供锁屏时, 决定本应用的锁屏是否让位
 */
public interface LockScreenHelper {
    void attach(LockScreenHost host);

    void recycle();
}
