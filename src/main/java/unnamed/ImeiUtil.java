/*
 * Returns the device id from TelephonyManager. It returns an empty string when agree is false,
 * when the service or the id is missing, or when the call throws.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obraren.callshow.base.CallShowApplication;

/**
 * Reads the device's IMEI, only once the user has agreed to the privacy policy.
 */
public class ImeiUtil {
    /**
     * Public and unsynchronized; while it is false, getImei returns "" without touching the
     * telephony service.
     */
    public static boolean agree;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        if (!agree) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) CallShowApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
