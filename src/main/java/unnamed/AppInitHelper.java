package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obraren.callshow.receiver.HeartBeatReceiver;

/**
 * Start-up work that needs no consent: sends the first heart beat, which HeartBeatReceiver then
 * re-arms every hour. Done once per process unless forced.
 */
public class AppInitHelper {
    private static boolean started;

    public static void init(Activity activity, boolean force) {
        if (started && !force) {
            return;
        }
        started = true;
        Intent beat = new Intent(activity, HeartBeatReceiver.class);
        beat.setAction(HeartBeatReceiver.ACTION_HEART_BEAT);
        activity.sendBroadcast(beat);
    }
}
