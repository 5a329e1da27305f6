package unnamed;

import android.content.Context;

import com.obraren.callshow.base.CallShowApplication;

/**
 * Whether the user is logged in on this device.
 */
public class UserSession {
    public static void setLoggedIn(boolean loggedIn) {
        CallShowApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putBoolean("loggedIn", loggedIn).apply();
    }
}
