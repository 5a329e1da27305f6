package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obraren.callshow.receiver.HeartBeatReceiver;

/**
 * Start-up work: sends the heart beat, which HeartBeatReceiver then re-arms every hour. The SDKs that
 * need the user's consent start once it is given (StartActivity.markPolicyAgreed).
 */
public class AppInitHelper {

    public static void init(Activity activity, boolean agreed) {
        Intent beat = new Intent(activity, HeartBeatReceiver.class);
        beat.setAction(HeartBeatReceiver.ACTION_HEART_BEAT);
        activity.sendBroadcast(beat);
    }
}
