package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's EventBus calls: registering twice is ignored, and post(int) sends an EventMessage.
 */
public class EventBusHelper {
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(int what) {
        EventBus.getDefault().post(new EventMessage(what));
    }
}
