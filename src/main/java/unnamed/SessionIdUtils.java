package unnamed;

import java.util.UUID;

/**
 * Ids that tie together the statistics of one content request.
 */
public final class SessionIdUtils {

    private SessionIdUtils() {
    }

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
