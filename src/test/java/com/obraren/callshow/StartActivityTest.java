/*
 * Drives StartActivity under Robolectric against a fresh StubServer for each test. The main
 * looper's clock is moved by hand through TestSupport, so timed steps are checked by milliseconds.
 * Examples are the jump to MainActivity about 2 s after permissions, or after the splash ad
 * closes. Helpers launch the screen, click the agreement dialog and answer the permission
 * requests. tearDown resets the static switches one test changes and destroys every screen that
 * was launched.
 */
package com.obraren.callshow;

import static com.obraren.callshow.TestSupport.answer;
import static com.obraren.callshow.TestSupport.idle;
import static com.obraren.callshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.annimon.stream.Optional;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.activity.StartActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.receiver.HeartBeatReceiver;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.stub.StubServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SplashAdLoader;
import unnamed.UserPrefs;

/** The launcher screen's flow: agreement, start-up requests, permissions, splash ad, jump. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    StubServer server;
    Application app;
    /**
     * Every launched controller is kept here so tearDown can destroy it, even when a test launches
     * twice.
     */
    final List<ActivityController<StartActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        HeartBeatReceiver.alarmManager = null; // kept from an earlier test's application
    }

    @After
    public void tearDown() {
        // Restores the fill flag that one test clears, and removes the computation-scheduler
        // override set by another.
        SplashAdLoader.fill = true;
        RxJavaPlugins.reset();
        // unregisters the screens from the process-wide EventBus
        launched.forEach(ActivityController::destroy);
    }

    StartActivity launch() {
        // setup() takes the activity through create, start and resume before it is returned.
        launched.add(Robolectric.buildActivity(StartActivity.class).setup());
        return launched.get(launched.size() - 1).get();
    }

    /** Answers every permission dialog the screen raises, as the user would. */
    void answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Waits for the first request, then answers requests until the last one seen is the one
        // already answered. This also covers a screen that asks again after an answer.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request, answered = null;
        while ((request = shadow.getLastRequestedPermission()) != answered) {
            answered = request;
            answer(activity, request, name -> grant);
        }
    }

    /** The next screen the activity opened (the system's permission dialogs left out). */
    static String nextScreen(Activity activity) {
        Intent next = TestSupport.nextStarted(activity);
        // Returns null when no activity with a component was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    Dialog agreementDialog() {
        // Idling lets the dialog that the screen posts at start get shown.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    String deviceId() {
        // The id is null until the app has stored one; String.valueOf at the call sites turns that
        // into "null", so the lookup runs on a non-null key.
        return app.getSharedPreferences("device", 0).getString("deviceId", null);
    }

    @Test
    public void firstLaunchAgreeSendsDeviceAndUserInfoAsksPermissionsThenOpensMain() throws Exception {
        StartActivity activity = launch();
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        // Waits until the server has a user for this device and the application holds the user
        // info it got back.
        waitFor(() -> server.app.users.containsKey(String.valueOf(deviceId())) && CallShowApplication.getCallShowApplication().getUserInfo() != null);
        assertTrue(server.app.devices.containsKey(deviceId()));
        assertTrue(UserPrefs.isNewUser());

        answerPermissions(activity, true);
        // The jump falls between 1900 and 2100 ms of looper time after the permissions: nothing
        // has started at 1.9 s, and MainActivity has started by 2.1 s.
        idle(1900);
        assertNull(nextScreen(activity));
        idle(200);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
        // the first start also sent the first heart beat, which armed the hourly alarm
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void disagreeingTwiceClosesTheApp() {
        StartActivity activity = launch();
        Dialog first = agreementDialog();
        first.findViewById(R.id.tv_privacy_disagree).performClick();
        // The first refusal replaces the dialog with a second one, titled with a warning.
        Dialog second = agreementDialog();
        assertFalse(first.isShowing());
        assertEquals("温馨提示", ((TextView) second.findViewById(R.id.tv_privacy_title)).getText().toString());
        second.onBackPressed(); // Back leaves the second ask showing, as it does the first
        assertTrue(second.isShowing());
        // A second refusal finishes the screen without starting another one.
        second.findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(nextScreen(activity));
    }

    @Test
    public void laterLaunchGoesStraightToThePermissionStep() throws Exception {
        StartActivity first = launch();
        Dialog dialog = agreementDialog();
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        // Refusing here stores the answer for the later launch to read.
        answerPermissions(first, false);

        StartActivity later = launch();
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the first launch's, so the later launch showed no agreement.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // the refusal is remembered for 48 hours: no new question, the jump follows
        assertNull(shadowOf(later).getLastRequestedPermission());
        idle(2100);
        assertEquals(MainActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void typeAUserSeesTheLoadingProgressCountUp() throws Exception {
        UserData.UserInfo info = new UserData.UserInfo();
        // A user of type A is set before launch, because only then does the screen show the
        // loading progress.
        info.setUserType("A");
        CallShowApplication.getCallShowApplication().setUserInfo(info);
        // The screen's countdown starts on the animation's first frame. Robolectric draws no frames but
        // the one the loaded animation file gives, heard only when the file loads after the screen
        // has added its frame listener: its background load is held until the screen is up. The
        // progress text's 170 ms delay runs on the main looper's clock, as the countdown does.
        List<Runnable> loads = new ArrayList<>();
        Executor lottie = LottieTask.EXECUTOR;
        // Lottie's executor only queues during launch, so the file loads after the screen is up;
        // the original executor is restored even if launch throws.
        LottieTask.EXECUTOR = loads::add;
        // Computation-scheduler work is moved onto the main thread, so the looper's clock drives
        // the countdown.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
        StartActivity activity;
        try {
            activity = launch();
        } finally {
            LottieTask.EXECUTOR = lottie;
        }
        loads.forEach(Runnable::run);
        TextView loading = activity.findViewById(R.id.tv_start_loading);
        // Matches the progress text with its number and any trailing dots; for example, a reading
        // of 42% with two dots captures 42.
        Pattern progress = Pattern.compile("加载配置中(\\d+)%\\.*");
        List<Integer> seen = new ArrayList<>();
        waitFor(() -> {
            idle(30);
            Matcher m = progress.matcher(loading.getText());
            // A reading is kept only when it differs from the last one kept, so three distinct
            // values are needed. Each round moves the clock 30 ms.
            if (m.matches() && (seen.isEmpty() || seen.get(seen.size() - 1) != Integer.parseInt(m.group(1)))) {
                seen.add(Integer.parseInt(m.group(1)));
            }
            return seen.size() >= 3;
        });
        // The first value must be below the third, which shows the progress counting up, as in
        // [10, 20, 30].
        assertTrue(seen.toString(), seen.get(0) < seen.get(2));
        assertTrue(loading.isShown());
    }

    @Test
    public void splashAdShowsInAdContainerAndTheJumpWaitsForItsClose() throws Exception {
        StartActivity activity = launch();
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(activity, true);
        // The ad is loaded directly once the permissions are granted, and its view goes into
        // ad_container.
        activity.loadSplashAd("887", activity);
        ShadowLooper.idleMainLooper();
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        waitFor(() -> !server.app.ecpmReports.getOrDefault(String.valueOf(deviceId()), new ArrayList<>()).isEmpty());
        // The first eCPM the server received for this device must equal the loader's value, to
        // within 0.001.
        assertEquals(SplashAdLoader.ecpm, server.app.ecpmReports.get(deviceId()).get(0), 0.001);

        // The ad holds back the jump: nothing has started at 2.5 s. By 3.1 s the ad has closed,
        // its view has been removed and MainActivity has started.
        idle(2500);
        assertNull(nextScreen(activity));
        idle(600);
        assertEquals(0, container.getChildCount());
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void splashAdWithoutFillJumpsTwoSecondsLater() throws Exception {
        SplashAdLoader.fill = false;
        StartActivity activity = launch();
        // Here the load happens before the agreement, and with fill off no view is ever added.
        activity.loadSplashAd("887", activity);
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(activity, true);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        // Without an ad, the jump comes by 2.1 s, as in the first-launch test.
        idle(2100);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aFailedRequestGivesAnEmptyResult() throws Exception {
        AtomicReference<Optional<BaseModel>> result = new AtomicReference<>();
        // An unknown path with no parameters must still reach the callback, and it gets an empty
        // Optional rather than an exception.
        RequestUtil.request("/callshow-account/api/no/such/path", BaseModel.class, null, result::set);
        waitFor(() -> result.get() != null);
        assertFalse(result.get().isPresent());
    }
}
