/*
 * Checks the call-show permissions against the system, in four lists that types() rebuilds on
 * every call in a fixed order. check turns each list into one granted flag keyed by its 1-based
 * position. getMissingPermissions flattens the same lists into the permissions still denied.
 * hasAllPermissions reduces check's map to one answer using the application context.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obraren.callshow.base.CallShowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which of the call-show permissions are granted, by type: 1 phone state, 2 calls, 3 contacts,
 * 4 storage (the groups of PermissionHelper).
 */
public class PermissionChecker2 {

    /**
     * The order of these lists sets the type numbers check reports, so reordering them renumbers
     * the types.
     */
    private static List<List<String>> types() {
        List<List<String>> types = new ArrayList<>();
        types.add(Collections.singletonList(Manifest.permission.READ_PHONE_STATE));
        types.add(PermissionHelper.getPhonePermissions());
        types.add(PermissionHelper.getContactsPermissions());
        types.add(PermissionHelper.groupPermissions.get(Manifest.permission_group.STORAGE));
        return types;
    }

    public static Map<Integer, Boolean> check(Context context) {
        Map<Integer, Boolean> result = new LinkedHashMap<>();
        List<List<String>> types = types();
        for (int i = 0; i < types.size(); i++) {
            boolean granted = true;
            for (String permission : types.get(i)) {
                // A list counts as granted only if every permission in it is granted; an empty
                // list stays true.
                granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            // Keys start at 1: the first list, at index 0, is stored as type 1.
            result.put(i + 1, granted);
        }
        return result;
    }

    /** The call-show permissions not granted yet, as the permission page asks for them. */
    public static String[] getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (List<String> type : types()) {
            for (String permission : type) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // Duplicates are kept: a permission that sits in two lists appears twice in the array.
        return missing.toArray(new String[0]);
    }

    public static boolean hasAllPermissions() {
        return !check(CallShowApplication.getContext()).containsValue(false);
    }
}
