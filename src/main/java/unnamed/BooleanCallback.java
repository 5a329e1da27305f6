package unnamed;

/**
 * A one-boolean result callback (agreement check, reward videos, theme setting).
 */
public interface BooleanCallback {
    void onResult(boolean value);
}
