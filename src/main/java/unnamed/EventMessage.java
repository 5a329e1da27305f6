package unnamed;

/**
 * An EventBus event: a code ({@code what}) and a text payload.
 */
public class EventMessage {
    private final int what;
    private final String data;

    public EventMessage(int what) {
        this(what, null);
    }

    public EventMessage(int what, boolean flag) {
        this(what, String.valueOf(flag));
    }

    public EventMessage(int what, String data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public String getData() {
        return data;
    }
}
