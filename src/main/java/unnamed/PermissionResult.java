package unnamed;

import com.tbruyelle.rxpermissions2.Permission;

/**
 * The answer to one permission, as PermissionHelper.ResultCallback hands it on.
 */
public class PermissionResult extends Permission {
    public PermissionResult(Permission permission) {
        super(permission.name, permission.granted, permission.shouldShowRequestPermissionRationale);
    }
}
