package unnamed;

/**
 * 承载锁屏视图的页面 (锁屏 Activity 实现)
 */
public interface LockerScreenHandler {
}
