package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme setting work (call show, ring, wallpaper) that is still to be done.
 */
public class PendingTaskQueue {
    private static final List<Object> tasks = new ArrayList<>();

    public static List<Object> getTasks() {
        return tasks;
    }
}
