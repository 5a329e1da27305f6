package unnamed;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.test.rommatch.PermissionRepairActivity;
import com.test.rommatch.entity.AutoPermission;

/**
 * The call-show permission page (the RomMatch SDK's repair page, opened for a request code with
 * the missing call-show permissions; its result returns to the fragment's onActivityResult) and
 * the permission names of PermissionHelper's auto-permission list.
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

    /** The name of a permission type (1, 2, 31, 32, 100). */
    public static String getPermissionName(int request) {
        AutoPermission permission = PermissionHelper.getAutoPermissionMap().get(request);
        return permission == null ? "" : permission.getTitle();
    }

    public void requestCallShowPermission(Fragment fragment, int requestCode) {
        requestCallShowPermissionWithTip(fragment, requestCode, true);
    }

    /** Opens the permission page for requestCode; tip: the page says first what is missing. */
    public void requestCallShowPermissionWithTip(Fragment fragment, int requestCode, boolean tip) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.requireActivity(), PermissionRepairActivity.class)
                .putExtra(PermissionRepairActivity.EXTRA_PERMISSIONS, PermissionChecker2.getMissingPermissions(fragment.requireActivity()))
                .putExtra(PermissionRepairActivity.EXTRA_TIP, tip);
        fragment.startActivityForResult(intent, requestCode);
    }
}
