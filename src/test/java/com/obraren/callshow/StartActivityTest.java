package com.obraren.callshow;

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
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.activity.StartActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SplashAdLoader;

/** The launcher screen's flow: agreement, start-up requests, permissions, splash ad, jump. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    StubServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SplashAdLoader.fill = true;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Answers every permission dialog the screen raises, as the user would. */
    void answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request, answered = null;
        while ((request = shadow.getLastRequestedPermission()) != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next screen the activity opened (the system's permission dialogs left out). */
    static String nextScreen(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    Dialog agreementDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    String deviceId() {
        return app.getSharedPreferences("device", 0).getString("deviceId", null);
    }

    @Test
    public void firstLaunchAgreeSendsDeviceAndUserInfoAsksPermissionsThenOpensMain() throws Exception {
        StartActivity activity = launch();
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        waitFor(() -> server.app.users.containsKey(String.valueOf(deviceId())) && CallShowApplication.getCallShowApplication().getUserInfo() != null);
        assertTrue(server.app.devices.containsKey(deviceId()));
        assertTrue(server.requests.contains("/callshow-account/api/user/userInfo"));

        answerPermissions(activity, true);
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
        Dialog second = agreementDialog();
        assertFalse(first.isShowing());
        assertEquals("温馨提示", ((TextView) second.findViewById(R.id.tv_privacy_title)).getText().toString());
        second.findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(nextScreen(activity));
    }

    @Test
    public void laterLaunchGoesStraightToThePermissionStep() throws Exception {
        StartActivity first = launch();
        Dialog dialog = agreementDialog();
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(first, false);

        StartActivity later = launch();
        ShadowLooper.idleMainLooper();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // the refusal is remembered for 48 hours: no new question, the jump follows
        assertNull(shadowOf(later).getLastRequestedPermission());
        idle(2100);
        assertEquals(MainActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void typeAUserSeesTheLoadingProgressCountUp() throws Exception {
        UserData.UserInfo info = new UserData.UserInfo();
        info.setUserType("A");
        CallShowApplication.getCallShowApplication().setUserInfo(info);
        StartActivity activity = launch();
        TextView loading = activity.findViewById(R.id.tv_start_loading);
        Pattern progress = Pattern.compile("加载配置中(\\d+)%\\.*");
        List<Integer> seen = new ArrayList<>();
        waitFor(() -> {
            idle(30);
            Matcher m = progress.matcher(loading.getText());
            if (m.matches() && (seen.isEmpty() || seen.get(seen.size() - 1) != Integer.parseInt(m.group(1)))) {
                seen.add(Integer.parseInt(m.group(1)));
            }
            return seen.size() >= 3;
        });
        assertTrue(seen.toString(), seen.get(0) < seen.get(2));
        assertTrue(loading.isShown());
    }

    @Test
    public void splashAdShowsInAdContainerAndTheJumpWaitsForItsClose() throws Exception {
        StartActivity activity = launch();
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(activity, true);
        activity.loadSplashAd("887", activity);
        ShadowLooper.idleMainLooper();
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        waitFor(() -> server.app.ecpmReports.containsKey(String.valueOf(deviceId())));
        assertEquals(SplashAdLoader.ecpm, server.app.ecpmReports.get(deviceId()).get(0), 0.001);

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
        activity.loadSplashAd("887", activity);
        agreementDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(activity, true);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        idle(2100);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aFailedRequestGivesAnEmptyResult() throws Exception {
        AtomicReference<Optional<BaseModel>> result = new AtomicReference<>();
        RequestUtil.request("/callshow-account/api/no/such/path", BaseModel.class, null, result::set);
        waitFor(() -> result.get() != null);
        assertFalse(result.get().isPresent());
    }
}
