package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.receiver.HeartBeatReceiver;

/**
 * Start-up work: sends the heart beat, which HeartBeatReceiver then re-arms every hour; with the
 * user's consent also starts the SDKs that need it.
 */
public class AppInitHelper {

    public static void init(Activity activity, boolean agreed) {
        Intent beat = new Intent(activity, HeartBeatReceiver.class);
        beat.setAction(HeartBeatReceiver.ACTION_HEART_BEAT);
        activity.sendBroadcast(beat);
        if (agreed) {
            CallShowApplication.getCallShowApplication().initDangerSDK(true);
        }
    }
}
