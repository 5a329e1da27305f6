package com.obraren.callshow.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.stub.StubServer;
import com.obraren.wallpapersdk.service.VideoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.MetaDataUtils;
import unnamed.PendingTaskQueue;
import unnamed.SetWallpaperHelper;
import unnamed.SplashAdLoader;

/** The feed's wallpaper and ring buttons, as a new user taps them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperRingTest.Wallpapers.class)
public class WallpaperRingTest {
    /**
     * The phone's wallpaper service: Robolectric 4.18.1's own shadow names a class android-all 15
     * lacks (WallpaperDescription), so WallpaperManager can't even load. Keeps the live wallpaper
     * the system's page sets, read from the service's manifest entry and wallpaper XML.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        private static WallpaperInfo info;

        @Implementation
        protected boolean setWallpaperComponent(ComponentName name) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(new Intent().setComponent(name), PackageManager.GET_META_DATA).get(0));
            return true;
        }

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }

        @Resetter
        public static void reset() {
            info = null;
        }
    }

    private static final String TITLE = "星空来电";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity activity;
    private RecyclerView list;
    private PermissionsRequest lastRequest;

    /** Tests run in this sandbox so far. */
    private static int runs;

    @Before
    public void setUp() throws Exception {
        // The feed's fast-click guard keeps the last tap's time, while the test clock starts over
        // in every test: each test starts hours after the taps of the ones before.
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
        ShadowLog.stream = System.out;
        server = StubServer.start();
        server.theme.down = false;
        SplashAdLoader.fill = true;
        SplashAdLoader.SHOW_MILLIS = 1000;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> list.getChildCount() > 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Taps a button of the first item; the storage dialog, if the system opens one, is allowed. */
    private boolean tap(int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(0).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastRequest) {
            return false;
        }
        lastRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(app).grantPermissions(request.requestedPermissions);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The page started for a result, once the feed has asked for it. */
    private IntentForResult started() throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Plays the wallpaper setter opened by the feed, then hands its result back. */
    private void runSetter(boolean expectAd) throws Exception {
        IntentForResult setter = started();
        assertEquals(SetWallpaperHelper.SetterActivity.class.getName(), setter.intent.getComponent().getClassName());
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(SetWallpaperHelper.SetterActivity.class, setter.intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(expectAd, "壁纸设置中\n倒计时结束前请勿退出".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
        Intent picker;
        do {
            picker = shadowOf(activity).getNextStartedActivity();
        } while (picker != null && !WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(picker.getAction()));
        // Opened only while another wallpaper is on; there, the user taps "set".
        assertEquals(expectAd, picker != null);
        if (picker != null) {
            WallpaperManager.getInstance(app).setWallpaperComponent(
                    picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        }
        shadowOf(activity).receiveResult(setter.intent, shadowOf(page).getResultCode(), null);
    }

    /** The dialog on top: its title and message. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + " " + (message == null ? "" : message.getText());
    }

    @Test
    public void wallpaperButtonSetsTheThemesVideoAsLiveWallpaperWithOneAd() throws Exception {
        long points = server.theme.points;
        assertTrue(tap(R.id.view_video_item_wallpaper));
        runSetter(true);
        File file = new File(PendingTaskQueue.getWallpaperPath(TITLE));
        assertArrayEquals(Files.readAllBytes(StubServer.dataFile("media/theme_1001.mp4").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(new ComponentName(app, VideoWallpaperService.class), WallpaperManager.getInstance(app).getWallpaperInfo().getComponent());
        waitFor(() -> server.theme.points == points + 30);
        waitFor(() -> "壁纸设置成功 恭喜获得 +30 金币".equals(dialogText()));
        assertTrue(!MetaDataUtils.isFirstWallpaperSet());

        // The same item again: no ad, no system page, and the task is done once more.
        tap(R.id.view_video_item_wallpaper);
        runSetter(false);
        waitFor(() -> server.theme.points == points + 60);
    }

    @Test
    public void ringButtonPlaysAdOffersToClearCallShowAndSetsTheDefaultRingtone() throws Exception {
        System.out.println("CANWRITE " + Settings.System.canWrite(app));
        ThemeData callShow = new ThemeData();
        callShow.setId(1002);
        callShow.setVideoUrl("http://127.0.0.1:18080/callshow-account/media/theme_1002.mp4");
        boolean[] kept = new boolean[1];
        PendingTaskQueue.setCallShow(activity, callShow, true, ok -> kept[0] = ok);
        waitFor(() -> kept[0]);
        long points = server.theme.points;

        ShadowToast.reset();
        tap(R.id.view_video_item_ring);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("铃声设置中\n倒计时结束前请勿退出", ShadowToast.getTextOfLatestToast());
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(clear.isShowing());
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PendingTaskQueue.getCurrentCallShowTheme());

        waitFor(() -> server.theme.points == points + 30);
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertArrayEquals(Files.readAllBytes(StubServer.dataFile("media/theme_1001.mp4").toPath()), Files.readAllBytes(new File(ring.getPath()).toPath()));
        assertEquals(TITLE, MetaDataUtils.getString("currentRingName"));
        waitFor(() -> "铃声设置成功 恭喜获得 +30 金币".equals(dialogText()));
    }
}
