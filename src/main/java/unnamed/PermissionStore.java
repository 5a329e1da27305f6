package unnamed;

import android.content.Context;

import com.obraren.callshow.base.CallShowApplication;

/**
 * Keeps the user's own answer to "is this permission on?" per permission type (see
 * PermissionHelper.getAutoPermissionMap).
 */
public class PermissionStore {

    public static void savePermissionState(int request, boolean granted) {
        CallShowApplication.getContext().getSharedPreferences("permission_state", Context.MODE_PRIVATE)
                .edit().putBoolean("permission_" + request, granted).apply();
    }
}
