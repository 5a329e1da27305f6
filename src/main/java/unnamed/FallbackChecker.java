/*
 * Permission checker whose check returns false for every context and action.
 */
package unnamed;

import android.content.Context;

public class FallbackChecker extends BasePermissionChecker {

    @Override
    public boolean checkPermission(Context context, String grantAction) {
        return false;
    }
}
