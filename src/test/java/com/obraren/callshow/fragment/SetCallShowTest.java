/*
 * Robolectric tests walk the set-show flow of the feed's first item as a user would: the choose
 * sheet, the permission page, the contact picker and the coin alerts, against a StubServer started
 * for each test. setUp also registers the Contacts provider under the contacts authority, so the
 * picker reads two fixed rows. Each test calls start first, which grants or denies every
 * permission PermissionChecker2 reports missing and then builds the feed; tearDown needs the
 * controller that start sets. Results are read from the server's record for this device, the
 * call_show preferences, PendingTaskQueue's current theme and alert or toast text. Pages opened
 * for a result are built as real activities from the started intent, and their result is fed back
 * to MainActivity with receiveResult.
 */
package com.obraren.callshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obraren.callshow.R;
import com.obraren.callshow.TestSupport;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.MetaDataUtils;
import unnamed.PendingTaskQueue;
import unnamed.PermissionChecker2;
import unnamed.UserPrefs;

/** The feed's set-show flow, tapped as a user would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetCallShowTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The device's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection and each row has three values, so
            // MatrixCursor.addRow throws unless the projection has three columns, read in the
            // order id, name, number; the uri and selection are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Contact ids 7 and 8; the picker test relies on row 1 being id 8.
            cursor.addRow(new Object[]{7L, "张三", "13800000007"});
            cursor.addRow(new Object[]{8L, "李四", "13800000008"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is needed by the flow; the other operations return nothing and change
            // nothing.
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
        // Registers the provider under ContactsContract.AUTHORITY, so ContactsContract URIs
        // resolve to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Puts back the store-check flag and the server's down state that some tests change.
        CallShowApplication.getCallShowApplication().setIsStoreCheckHide(false);
        server.theme.down = false;
        // unregisters the feed from the process-wide EventBus
        controller.pause().stop().destroy();
    }

    private void start(boolean granted) throws Exception {
        // The same list is granted or denied, so start(false) makes set-show open the permission
        // page.
        String[] all = PermissionChecker2.getMissingPermissions(app());
        if (granted) {
            shadowOf(app()).grantPermissions(all);
        } else {
            shadowOf(app()).denyPermissions(all);
        }
        controller = TestSupport.startFeed();
        activity = controller.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps a button of the feed's first item, a second after what came before. */
    private void tap(int id) {
        // Runs one second of due looper work left by the step before, then takes item 0 fresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        View item = list.getLayoutManager().findViewByPosition(0);
        // performClick fires the listener even on a hidden view, so visibility is checked first.
        assertEquals(View.VISIBLE, item.findViewById(id).getVisibility());
        item.findViewById(id).performClick();
    }

    /** Runs the main looper, its clock a tenth of a second on a round, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(100, condition);
    }

    /** The latest dialog of this class that is showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // The loop keeps the last match, which makes the result the most recently shown dialog of
        // that class that is still up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }

    /** Waits for a showing dialog of this class. */
    private static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        waitFor(() -> shown(type) != null);
        // Looked up again because the lambda cannot hand its value out.
        return shown(type);
    }

    /** The title and message of the alert showing, "" when none. */
    private static String alert() {
        AlertDialog dialog = shown(AlertDialog.class);
        if (dialog == null) return "";
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // Joins title and message with "|"; an alert with a title and no message gives "title|",
        // which is what the equals checks in the tests expect.
        return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
    }

    private AppApi.User user() {
        // The server keys users by the device id kept in the "device" preferences.
        return server.app.users.get(app().getSharedPreferences("device", 0).getString("deviceId", ""));
    }

    private SharedPreferences kept() {
        return app().getSharedPreferences("call_show", 0);
    }

    /** The page the fragment started for a result, once it has. */
    private Intent started() throws InterruptedException {
        // A one-element array lets the lambda store the intent; each poll takes the next
        // result-start off the queue, so the first one started is returned.
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            intent[0] = next == null ? null : next.intent;
            return next != null;
        });
        return intent[0];
    }

    /** The first view of this class in the activity's screen. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children, so the first match in child order wins; null when
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the page's result back to the main screen, as the system does when it closes. */
    private void returnFrom(Intent request, Activity page) {
        // Code and data are read from the page's shadow after the page has set them and finished.
        shadowOf(activity).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Taps set-show with the permissions missing: on the permission page it opens, the user taps its
     * button and allows every permission asked for, or refuses; the page's result goes back.
     */
    private void throughThePermissionPage(boolean allow) throws Exception {
        start(false);
        tap(R.id.view_video_item_set_show_preview);
        Intent request = started();
        // The page is built from the exact intent the fragment started.
        PermissionRepairActivity page = Robolectric.buildActivity(PermissionRepairActivity.class, request).setup().get();
        find(page.getWindow().getDecorView(), Button.class).performClick();
        // Lets the page make its permission request after the button click, so it can be answered.
        shadowOf(Looper.getMainLooper()).idle();
        // Answers every permission the page asked for with the same choice.
        TestSupport.answer(page, shadowOf(page).getLastRequestedPermission(), name -> allow);
        returnFrom(request, page);
    }

    @Test
    public void sureWithTheDefaultsKeepsTheThemeForAllCallersAndDoublesTheCoins() throws Exception {
        start(true);
        // The sheet opens with all callers chosen, so sure keeps the theme as the current one.
        tap(R.id.view_video_item_set_show_preview);
        BottomSheetDialog select = dialog(BottomSheetDialog.class);
        select.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().contains("+50"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
        // The server clears firstSetCallshow and credits 50 points on the first set.
        assertFalse(user().firstSetCallshow);
        assertEquals(50, user().point);

        // The positive button of the coin alert takes the second reward: the server's points go
        // from 50 to 100 and the local coin total reads 100.
        dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> alert().contains("+100"));
        assertEquals(100, user().point);
        assertEquals(100, UserPrefs.getTotalCoin());
    }

    @Test
    public void inStoreCheckModeTheUnlockAdAndPermissionNoticeLeadToThePlainSuccessDialog() throws Exception {
        CallShowApplication.getCallShowApplication().setIsStoreCheckHide(true);
        start(true);
        int tasks = server.count("/callshow-account/api/taskCenter/complete");
        tap(R.id.view_video_item_set_show_preview);
        // In store-check mode a platform android.app.AlertDialog, not the androidx one, comes
        // first.
        waitFor(() -> shown(android.app.AlertDialog.class) != null);
        android.app.AlertDialog notice = shown(android.app.AlertDialog.class);
        assertEquals("获取权限", notice.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        dialog(BottomSheetDialog.class).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().equals("来电秀设置成功|"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
        // No task-complete request is sent in this mode, so no coins are earned.
        assertEquals(tasks, server.count("/callshow-account/api/taskCenter/complete"));
    }

    @Test
    public void pickedContactsGetTheThemeAndACancelledPickerFallsBackToAllCallers() throws Exception {
        start(true);
        tap(R.id.view_video_item_set_show_preview);
        BottomSheetDialog select = dialog(BottomSheetDialog.class);
        RadioButton contact = select.findViewById(R.id.radio_type_contact);
        RadioButton everyone = select.findViewById(R.id.radio_type_default);
        // Choosing the contact option starts ContactSelectActivity for a result.
        contact.performClick();
        Intent request = started();
        assertEquals(ContactSelectActivity.class.getName(), request.getComponent().getClassName());
        // A cancelled picker puts the choice back on all callers.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(everyone.isChecked());

        contact.performClick();
        request = started();
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, request).setup().get();
        // Checks row 1, the contact with id 8.
        find(picker.getWindow().getDecorView(), ListView.class).setItemChecked(1, true);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        returnFrom(request, picker);
        assertTrue(contact.isChecked());
        select.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().equals("来电秀设置成功|"));
        // Only the picked contact gets a key, named contactCallShow_ plus its id.
        assertTrue(kept().contains("contactCallShow_8"));
        assertFalse(kept().contains("contactCallShow_7"));
        // Setting for contacts leaves the all-callers theme unset.
        assertNull(PendingTaskQueue.getCurrentCallShowTheme());
    }

    @Test
    public void withPermissionsMissingThePermissionPageOpensAndTheSetGoesOnAfterIt() throws Exception {
        throughThePermissionPage(true);
        // The page's grants are visible to PermissionChecker2 after it returns.
        assertTrue(PermissionChecker2.hasAllPermissions());
        waitFor(() -> alert().contains("+50"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
    }

    @Test
    public void refusedOnThePermissionPageTheTipIsCountedAndCanStillSet() throws Exception {
        throughThePermissionPage(false);
        // A refusal opens a tip alert before going on, and the tip count goes from 0 to 1.
        waitFor(() -> alert().startsWith("温馨提示"));
        assertEquals(1, MetaDataUtils.getTipCount());
        shown(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> alert().contains("+50"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
    }

    @Test
    public void hangupAsksAndConfirmingSetsTheTheme() throws Exception {
        start(true);
        // Hangup first asks whether the user likes the show; its positive button opens the same
        // choose sheet.
        tap(R.id.view_video_item_hangup);
        waitFor(() -> alert().contains("喜欢这个来电秀吗"));
        shown(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(BottomSheetDialog.class).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().contains("+50"));
        assertEquals(1001L, PendingTaskQueue.getCurrentCallShowTheme().getId());
    }

    @Test
    public void aFailedVideoFetchKeepsNothingAndEarnsNothing() throws Exception {
        start(true);
        int tasks = server.count("/callshow-account/api/taskCenter/complete");
        // Makes the video download fail once sure is tapped.
        server.theme.down = true;
        tap(R.id.view_video_item_set_show_preview);
        dialog(BottomSheetDialog.class).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "主题设置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PendingTaskQueue.getCurrentCallShowTheme());
        // A failed fetch sends no task-complete request and stores no theme.
        assertEquals(tasks, server.count("/callshow-account/api/taskCenter/complete"));
    }

    @Test
    public void aNewUsersFirstSetPaysTheFirstSetCoinsOnceAndTheNextTapPlaysTheUnlockAd() throws Exception {
        // Both flags make this a new user, whose first set pays AppApi.FIRST_POINTS.
        MetaDataUtils.markNewUser();
        UserPrefs.setNew(true);
        start(true);
        tap(R.id.view_video_item_set_show_preview);
        dialog(BottomSheetDialog.class).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().contains("+" + AppApi.FIRST_POINTS + " 金币\n新手任务完成"));
        assertFalse(user().firstPoint);
        // The negative button closes the alert without a second reward.
        shown(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        tap(R.id.view_video_item_set_show_preview);
        // The next set-show tap plays the unlock ad first, which ends with a toast.
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        dialog(BottomSheetDialog.class).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> alert().equals("来电秀设置成功|"));
        // Points stay at FIRST_POINTS, so the second set paid nothing.
        assertEquals(AppApi.FIRST_POINTS, user().point);
    }
}
