package unnamed;

import android.os.CountDownTimer;

/**
 * Counts a time span down in seconds, telling its listener the days, hours, minutes and seconds
 * left, then that it has finished.
 */
public class CountDownHelper {
    private CountDownTimer timer;

    public interface OnTickListener {
        void onTick(int days, int hours, int minutes, int seconds);

        void onFinish();
    }

    public CountDownHelper() {
    }

    public void start(long timeMillis, OnTickListener listener) {
        cancel();
        timer = new CountDownTimer(timeMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long left = (millisUntilFinished + 999L) / 1000L;
                listener.onTick((int) (left / 86400L), (int) (left % 86400L / 3600L),
                        (int) (left % 3600L / 60L), (int) (left % 60L));
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
