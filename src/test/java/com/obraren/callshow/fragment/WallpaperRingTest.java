/*
 * Robolectric tests tap the wallpaper and ring buttons of the feed's first item, with storage
 * permission denied at start, against a StubServer, and check the saved files, system settings,
 * coins and dialogs. The nested Wallpapers shadow is installed with @Config; it keeps the chosen
 * live wallpaper in a static field that setUp clears. tap answers any new permission request with
 * allow and says whether write storage was among them. nextPage and started skip permission pages
 * and starts made without a result. runSetter builds SetWallpaperHelper.SetterActivity from the
 * started intent, idles past the ad, sets the wallpaper if the system page was opened, and hands
 * the result back. Coins are summed over every user the server knows.
 */
package com.obraren.callshow.fragment;

import static com.obraren.callshow.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.TestSupport;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.stub.StubServer;
import com.obraren.wallpapersdk.service.VideoWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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
        /**
         * Static, so every shadow instance reads the one value; null until a component is set.
         */
        private static WallpaperInfo info;

        @Implementation
        protected boolean setWallpaperComponent(ComponentName name) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Resolves the service with GET_META_DATA because WallpaperInfo reads the wallpaper
            // XML named in its meta-data; get(0) throws if the component is not declared.
            info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(new Intent().setComponent(name), PackageManager.GET_META_DATA).get(0));
            return true;
        }

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

    private static final String TITLE = "星空来电";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;
    /**
     * The request answered last; getLastRequestedPermission keeps returning it, so it is compared
     * by identity to avoid answering it twice.
     */
    private PermissionsRequest lastRequest;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Some tests turn this on, so each test starts with the server up.
        server.theme.down = false;
        Wallpapers.info = null;
        // Storage is denied, so the first wallpaper tap triggers a storage request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = TestSupport.startFeed();
        activity = controller.get();
        list = activity.findViewById(R.id.activity_video_recyclerview);
    }

    @After
    public void tearDown() {
        // unregisters the feed from the process-wide EventBus
        controller.pause().stop().destroy();
    }

    /** Taps a button of the first item; the storage dialog, if the system opens one, is allowed. */
    private boolean tap(int id) {
        // One second of looper time lets earlier delayed work finish before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(0).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastRequest) {
            return false;
        }
        lastRequest = request;
        TestSupport.answer(activity, request, name -> true);
        // true only when this new request asked for WRITE_EXTERNAL_STORAGE.
        return Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The next page the feed opened for a result, past the permission dialogs and the pages opened
     * without one (the system's wallpaper page, listed here too); null if none.
     */
    private IntentForResult nextPage() {
        IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    /** The page started for a result, once the feed has asked for it. */
    private IntentForResult started() throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        // Each poll takes pages off the queue, so the first matching page is kept.
        waitFor(() -> (next[0] = nextPage()) != null);
        return next[0];
    }

    /** Plays the wallpaper setter opened by the feed, then hands its result back; true if the system page opened. */
    private boolean runSetter(boolean expectAd) throws Exception {
        IntentForResult setter = started();
        assertEquals(SetWallpaperHelper.SetterActivity.class.getName(), setter.intent.getComponent().getClassName());
        // Cleared so the toast check below sees only what the setter shows.
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(SetWallpaperHelper.SetterActivity.class, setter.intent).setup().get();
        idleOverAd();
        // The countdown toast appears only when an ad plays.
        assertEquals(expectAd, "壁纸设置中\n倒计时结束前请勿退出".equals(ShadowToast.getTextOfLatestToast()));
        // The setter finishes itself once its work is done.
        assertTrue(page.isFinishing());
        Intent picker;
        // Drains ordinary starts until the system live-wallpaper page, or to the end.
        do {
            picker = shadowOf(activity).getNextStartedActivity();
        } while (picker != null && !WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(picker.getAction()));
        // Opened only while another wallpaper is on; there, the user taps "set".
        if (picker != null) {
            WallpaperManager.getInstance(app).setWallpaperComponent(
                    picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        }
        // The result carries no data, only the setter's result code.
        shadowOf(activity).receiveResult(setter.intent, shadowOf(page).getResultCode(), null);
        return picker != null;
    }

    /** Long enough for the ad stand-in to show an ad and close it. */
    private static void idleOverAd() {
        // SHOW_MILLIS plus one more second.
        ShadowLooper.idleMainLooper(SplashAdLoader.SHOW_MILLIS + 1000, TimeUnit.MILLISECONDS);
    }

    /** The coins the server has given its users. */
    private long points() {
        // Summed over all users, so it does not matter which record the device maps to.
        return server.app.users.values().stream().mapToLong(user -> user.point).sum();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top: its title and message; null if none, or one without a title (the loading dialog). */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog without an alert title, such as the loading dialog, gives null.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // Title, a space, then the message; with no message this leaves a trailing space, e.g. the
        // store-check test's expected text ends in a space.
        return title.getText() + " " + (message == null ? "" : message.getText());
    }

    @Test
    public void wallpaperButtonSetsTheThemesVideoAsLiveWallpaperWithOneAd() throws Exception {
        long points = points();
        // true because the first tap asked for write storage.
        assertTrue(tap(R.id.view_video_item_wallpaper));
        assertTrue(runSetter(true));
        // The saved wallpaper must match the server's video byte for byte.
        File file = new File(PendingTaskQueue.getWallpaperPath(TITLE));
        assertArrayEquals(Files.readAllBytes(StubServer.dataFile("media/theme_1001.mp4").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(new ComponentName(app, VideoWallpaperService.class), WallpaperManager.getInstance(app).getWallpaperInfo().getComponent());
        // One set pays 30 coins; the second below brings the total to 60.
        waitFor(() -> points() == points + 30);
        waitFor(() -> "壁纸设置成功 恭喜获得 +30 金币".equals(dialogText()));
        assertFalse(MetaDataUtils.isFirstWallpaperSet());

        // The same item again: no ad, no system page, and the task is done once more.
        tap(R.id.view_video_item_wallpaper);
        // This wallpaper is already on, so the system page is not opened.
        assertFalse(runSetter(false));
        waitFor(() -> points() == points + 60);
    }

    @Test
    public void ringButtonPlaysAdOffersToClearCallShowAndSetsTheDefaultRingtone() throws Exception {
        ThemeData callShow = new ThemeData();
        callShow.setId(1002);
        callShow.setVideoUrl("http://127.0.0.1:18080/callshow-account/media/theme_1002.mp4");
        boolean[] kept = new boolean[1];
        // Keeps theme 1002 as the call show for all callers, so the ring flow offers to clear it.
        PendingTaskQueue.setCallShow(activity, callShow, true, ok -> kept[0] = ok);
        waitFor(() -> kept[0]);
        long points = points();

        ShadowToast.reset();
        tap(R.id.view_video_item_ring);
        idleOverAd();
        assertEquals("铃声设置中\n倒计时结束前请勿退出", ShadowToast.getTextOfLatestToast());
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(clear.isShowing());
        // Accepting the offer clears the current call-show theme.
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PendingTaskQueue.getCurrentCallShowTheme());

        waitFor(() -> points() == points + 30);
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The ringtone file holds the bytes of theme 1001's video.
        assertArrayEquals(Files.readAllBytes(StubServer.dataFile("media/theme_1001.mp4").toPath()), Files.readAllBytes(new File(ring.getPath()).toPath()));
        assertEquals(TITLE, MetaDataUtils.getString("currentRingName"));
        waitFor(() -> "铃声设置成功 恭喜获得 +30 金币".equals(dialogText()));
    }

    @Test
    public void failedDownloadsEndInTheRetryMessages() throws Exception {
        long points = points();
        // Every download fails from here on.
        server.theme.down = true;
        tap(R.id.view_video_item_wallpaper);
        waitFor(() -> "壁纸设置失败，请重试".equals(toast()));
        // A failed download starts no setter page.
        assertNull(nextPage());
        tap(R.id.view_video_item_ring);
        idleOverAd();
        waitFor(() -> "铃声设置失败，请重试".equals(toast()));
        // Nothing was set as the default ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(points, points());
    }

    @Test
    public void offlineNeitherAdPlays() throws Exception {
        // No active network, so neither ad plays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.view_video_item_wallpaper);
        assertTrue(runSetter(false));
        waitFor(() -> "壁纸设置成功 恭喜获得 +30 金币".equals(dialogText()));
        ShadowToast.reset();
        tap(R.id.view_video_item_ring);
        waitFor(() -> TITLE.equals(MetaDataUtils.getString("currentRingName")));
        // Reset above, so a null toast means the ring flow showed no toast, not even the countdown
        // one.
        assertNull(toast());
    }

    @Test
    public void storeCheckModeShowsTheSuccessDialogInsteadOfTheTask() throws Exception {
        CallShowApplication.getCallShowApplication().setIsStoreCheckHide(true);
        long points = points();
        tap(R.id.view_video_item_ring);
        idleOverAd();
        // The success title with an empty message, and no coins.
        waitFor(() -> "铃声设置成功 ".equals(dialogText()));
        assertEquals(TITLE, MetaDataUtils.getString("currentRingName"));
        assertEquals(points, points());
    }

    /** Without the right to change system settings, the ring button opens its page (request 1001). */
    @Test
    public void ringWithoutSystemSettingsRightGoesThroughItsPage() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the right to change system settings.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(R.id.view_video_item_ring);
        IntentForResult page = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        // Back without allowing it: the user is asked, and says no.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否已开启【修改手机来电铃声】权限？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        // Refusing leaves no ring name stored.
        assertEquals("", MetaDataUtils.getString("currentRingName"));

        // Again, allowing it this time: the ring is set.
        tap(R.id.view_video_item_ring);
        page = started();
        // Allowed before the result arrives; the result code is still cancelled, yet the ring is
        // set, so the feed checks the right rather than the code.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> TITLE.equals(MetaDataUtils.getString("currentRingName")));
    }
}
