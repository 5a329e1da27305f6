package unnamed;

import java.util.Map;

/**
 * Fills the parameters of a request or the properties of an analytics event.
 */
public interface MapFiller {
    void fill(Map<String, Object> map);
}
