package unnamed;

import com.obraren.callshow.base.bean.ThemeData;

/**
 * The theme last set as the call show in this process.
 */
public class SharedThemeHolder {
    public static ThemeData currentTheme;
}
