package com.obraren.callshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.ContactSelectActivity;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.stub.AppApi;
import com.obraren.stub.StubServer;
import com.test.rommatch.PermissionRepairActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.PendingTaskQueue;
import unnamed.PermissionChecker2;
import unnamed.UserPrefs;

/** The feed's set-show flow, tapped as a user would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetCallShowTest {
    private StubServer server;
    private MainActivity activity;

    /** The device's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "张三", "13800000007"});
            cursor.addRow(new Object[]{8L, "李四", "13800000008"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Field last = Class.forName("unnamed.ClickUtil").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000L);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        CallShowApplication.getCallShowApplication().setIsStoreCheckHide(false);
    }

    private void start(boolean granted) throws Exception {
        String[] all = PermissionChecker2.getMissingPermissions(app());
        if (granted) {
            shadowOf(app()).grantPermissions(all);
        } else {
            shadowOf(app()).denyPermissions(all);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.view_video_item_set_show) != null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The latest dialog of this class that is showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }

    /** Waits for a showing dialog of this class. */
    private static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** The title and message of the alert showing, "" when none. */
    private static String alert() {
        AlertDialog dialog = shown(AlertDialog.class);
        if (dialog == null) return "";
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
    }

    private AppApi.User user() {
        return server.app.users.get(app().getSharedPreferences("device", 0).getString("deviceId", ""));
    }

    /** Answers the permission dialog now open in {@code on}: every name asked for is allowed. */
    private static void allow(Activity on) {
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(on).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(on).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sureWithTheDefaultsKeepsTheThemeForAllCallersAndDoublesTheCoins() throws Exception {
        start(true);
        tap(R.id.view_video_item_set_show);
        BottomSheetDialog select = dialog(BottomSheetDialog.class);
        select.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().contains("+50"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
        assertFalse(user().firstSetCallshow);
        assertEquals(50, user().point);

        dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> alert().contains("+100"));
        assertEquals(100, user().point);
        assertEquals(100, UserPrefs.getTotalCoin());
    }
}
