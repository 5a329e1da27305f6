package unnamed;

import com.obraren.callshow.fragment.RecommendShowFragment;

/**
 * Storage granted for the wallpaper button: the wallpaper is prepared and set.
 */
public class WallpaperPermissionCallback implements PermissionHelper.SimpleCallback {
    private final RecommendShowFragment fragment;

    public WallpaperPermissionCallback(RecommendShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        RecommendShowFragment.startWallpaperSetting(fragment);
    }

    @Override
    public void onDenied() {
        ToastUtils.showToast("需要存储权限才能设置壁纸");
    }
}
