package unnamed;

import android.app.Activity;
import android.view.View;

import com.obraren.callshow.R;

/**
 * Shows the select dialog's guide over its content (the "tap again to set" hint and button).
 */
public class GuideHelper {

    public static void showGuide(Activity activity, View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        View guide = anchor.findViewById(R.id.guide_view);
        if (guide != null) {
            guide.setVisibility(View.VISIBLE);
        }
    }
}
