/*
 * Shows toasts through the application context, so callers need no Activity. showCenterToast goes
 * through show with the short duration and centered gravity.
 */
package unnamed;

import android.view.Gravity;
import android.widget.Toast;

import com.obraren.callshow.base.CallShowApplication;

/**
 * Toasts from anywhere, with the application's context.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(CallShowApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /** duration: Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
    public static void show(String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(CallShowApplication.getContext(), msg, duration);
        // Zero x and y offsets put the toast exactly where the gravity places it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
