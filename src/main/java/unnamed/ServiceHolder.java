/*
 * Static accessors for two service handles, both of which return null.
 */
package unnamed;

public class ServiceHolder {

    public static ServiceHandle getPrimary() {
        return null;
    }

    public static ServiceHandle getSecondary() {
        return null;
    }
}
