package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obraren.callshow.base.CallShowApplication;

public class DeviceInfo {
    /** The IMEI can be read: before Android 10, with the phone-state permission. */
    public static boolean isImeiAvailable() {
        return AppUtils.needPhoneStatePermission()
                && ContextCompat.checkSelfPermission(CallShowApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
