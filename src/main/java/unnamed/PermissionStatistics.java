package unnamed;

import android.util.Log;

public class PermissionStatistics {

    /** Reports one permission answer (the group or source it was asked for, and the outcome). */
    public static void trackPermissionResult(String group, String permission, boolean granted, boolean permanentlyDenied) {
        Log.i("SensorsData", "permission_result group=" + group + " permission=" + permission
                + " granted=" + granted + " permanently_denied=" + permanentlyDenied);
    }
}
