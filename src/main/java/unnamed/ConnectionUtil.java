/*
 * Reports whether the application context's active network is connected; a missing
 * ConnectivityManager or no active network counts as offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obraren.callshow.base.CallShowApplication;

public class ConnectionUtil {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) CallShowApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
