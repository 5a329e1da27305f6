package unnamed;

import android.os.Build;

import com.obraren.callshow.base.CallShowApplication;

public class AppUtils {

    /**
     * READ_PHONE_STATE is asked for only where it still yields the device id (the IMEI the start
     * screen saves): from Android 10 (Q) apps can no longer read it.
     */
    public static boolean needPhoneStatePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** The distribution channel this build was made for (a setting in strings_permission.xml). */
    public static String getChannel() {
        return ChannelUtil.getChannel(CallShowApplication.getContext());
    }
}
