package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services one module offers the others: the ads sdk registers them on init.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> clazz, T service) {
        services.put(clazz, service);
    }

    /** The registered service; throws when none is (its module was not initialised). */
    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalStateException("no service " + clazz.getName());
        }
        return clazz.cast(service);
    }
}
