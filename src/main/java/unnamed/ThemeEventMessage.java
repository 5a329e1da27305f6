package unnamed;

/**
 * An EventBus event about a theme: a code ({@code what}, 25 = share) and the theme.
 */
public class ThemeEventMessage {
    private final int what;
    private final Object data;

    public ThemeEventMessage(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }
}
