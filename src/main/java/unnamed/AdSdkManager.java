package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.test.rommatch.entity.AutoPermission;

/**
 * The call-show permission page (opened for a request code; its result returns to the fragment's
 * onActivityResult) and the permission names of PermissionHelper's auto-permission list.
 */
public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();
    private static boolean fromPermissionPage;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    /** Whether the app is coming back from a permission page. */
    public static void setFromPermissionPage(boolean fromPermissionPage) {
        AdSdkManager.fromPermissionPage = fromPermissionPage;
    }

    public static boolean isFromPermissionPage() {
        return fromPermissionPage;
    }

    /** The name of a permission type (1, 2, 31, 32, 100). */
    public static String getPermissionName(int request) {
        AutoPermission permission = PermissionHelper.getAutoPermissionMap().get(request);
        return permission == null ? "" : permission.getTitle();
    }

    public void requestCallShowPermission(Fragment fragment, int requestCode) {
        requestCallShowPermissionWithTip(fragment, requestCode, true);
    }

    /** Opens the app's permission page for requestCode; tip: say first what is missing. */
    public void requestCallShowPermissionWithTip(Fragment fragment, int requestCode, boolean tip) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (tip) {
            ToastUtils.showToast("请开启来电秀所需的全部权限");
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireActivity().getPackageName(), null));
        fragment.startActivityForResult(intent, requestCode);
    }
}
