package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obraren.callshow.base.CallShowApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which of the call-show permissions are granted, by type: 1 phone state, 2 calls, 3 contacts,
 * 4 storage.
 */
public class PermissionChecker2 {
    private static final String[][] TYPES = {
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.CALL_PHONE},
            {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
    };

    public static Map<Integer, Boolean> check(Context context) {
        Map<Integer, Boolean> result = new LinkedHashMap<>();
        for (int i = 0; i < TYPES.length; i++) {
            boolean granted = true;
            for (String permission : TYPES[i]) {
                granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            result.put(i + 1, granted);
        }
        return result;
    }

    public static boolean hasAllPermissions() {
        return !check(CallShowApplication.getContext()).containsValue(false);
    }
}
