package unnamed;

/**
 * The module services, as the content sdk names them: the same registry as ServiceLocator.
 */
public final class ModuleServices {

    private ModuleServices() {
    }

    public static <T> T getModuleService(Class<T> clazz) {
        return ServiceLocator.getService(clazz);
    }
}
