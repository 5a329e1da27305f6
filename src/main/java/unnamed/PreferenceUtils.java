package unnamed;

import android.content.Context;

import com.obraren.callshow.base.CallShowApplication;

public class PreferenceUtils {
    static final String NAME = "preference";

    /** The stored value, or "" when none is stored. */
    public static String getString(String key) {
        return CallShowApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
