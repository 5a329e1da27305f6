/*
 * Robolectric tests drive MainActivity's feed fragment, RecommendShowFragment, against a
 * StubServer started for each test with its theme endpoint up and its coin time set 65.5 seconds
 * ahead. setUp builds the feed through TestSupport.startFeed, then takes the fragment from the
 * main container and the feed's RecyclerView. Helpers read item views by adapter position, scroll
 * and wait for the list to settle, and reach the fragment's playerView, whose first child is the
 * VideoView that moves from item to item. Tests cover playback while scrolling, the like, voice
 * and red-package buttons, reload and load failure, and how the fragment reacts to EventBus
 * messages by their what codes.
 */
package com.obraren.callshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.TestSupport;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.EventMessage;
import unnamed.MetaDataUtils;
import unnamed.ThemeEventMessage;
import unnamed.ThemeLoader;

@RunWith(RobolectricTestRunner.class)
public class RecommendShowFragmentTest {
    /**
     * Base of every expected video path; a theme's file name is appended, so theme 1001 is
     * expected at MEDIA + "theme_1001.mp4".
     */
    private static final String MEDIA = "http://127.0.0.1:18080/callshow-account/media/";
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecommendShowFragment fragment;
    private RecyclerView list;
    /**
     * What codes of the EventMessages received while this test object is registered; only the
     * red-package test registers it.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Keeps the theme list loading; the failure test turns this on itself.
        server.theme.down = false;
        // 65_500 ms ahead, so the countdown test can wait for "01:05" and then needs 66 more
        // seconds of looper time to pass the deadline.
        server.theme.receiveCoinTime = System.currentTimeMillis() + 65_500L;
        controller = TestSupport.startFeed();
        activity = controller.get();
        // The feed fragment is looked up by the container id that startFeed puts it in.
        fragment = (RecommendShowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        list = activity.findViewById(R.id.activity_video_recyclerview);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Pause, stop and destroy, in the order the lifecycle needs.
        controller.pause().stop().destroy();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        posted.add(message.getWhat());
    }

    /** Runs the main looper, its clock 50 ms on a round, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // One round advances the main looper's clock by 50 ms.
        TestSupport.waitFor(50, condition);
    }

    private View item(int position) {
        // findViewByPosition gives null for a position that is not laid out, which is why later
        // items are scrolled to first.
        return ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(position);
    }

    private void scrollTo(int position) throws InterruptedException {
        // Smooth scrolling moves over many looper frames, so the wait needs both checks: the state
        // may read idle before the scroll has started.
        list.smoothScrollToPosition(position);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == position);
    }

    private VideoView video() {
        // The same playerView is reparented between items, so this always returns the one
        // VideoView in use.
        return (VideoView) fragment.playerView.getChildAt(0);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return one that was already dismissed, so it must still be showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private TextView text(View view, int id) {
        return view.findViewById(id);
    }

    @Test
    public void showsTheServersThemesAndPlaysTheFirstVideo() {
        View first = item(0);
        assertEquals("星空来电", text(first, R.id.view_video_item_title).getText().toString());
        ViewGroup parent = first.findViewById(R.id.view_video_item_video_parent);
        // The player is attached to the first item's video parent as soon as the feed is up.
        assertTrue(parent.getChildAt(0) instanceof VideoPlayerView);
        assertEquals(MEDIA + "theme_1001.mp4", shadowOf(video()).getVideoPath());
        assertTrue(video().isPlaying());
    }

    @Test
    public void scrollingToTheNextThemePlaysIt() throws Exception {
        scrollTo(1);
        // Scrolling moves the one player into item 1's video parent rather than creating another.
        assertEquals(item(1).findViewById(R.id.view_video_item_video_parent), fragment.playerView.getParent());
        assertEquals(MEDIA + "theme_1002.mp4", shadowOf(video()).getVideoPath());
        assertTrue(video().isPlaying());
    }

    @Test
    public void anImageThemeDetachesThePlayerAndAnAdPageStopsIt() throws Exception {
        scrollTo(2);
        // Position 2 is an image theme: the player is taken off screen (no parent) and paused.
        assertNull(fragment.playerView.getParent());
        assertFalse(video().isPlaying());
        scrollTo(1);
        assertTrue(video().isPlaying());
        // Position 3 is an ad page, where playback stops again.
        scrollTo(3);
        assertFalse(video().isPlaying());
    }

    @Test
    public void likeChangesTheButtonAndTheServersCount() throws Exception {
        TextView like = text(item(0), R.id.view_video_item_like);
        like.performClick();
        // The button updates straight away; the server's count is only waited for below, as the
        // request finishes later.
        assertEquals("129", like.getText().toString());
        assertTrue(like.isSelected());
        waitFor(() -> server.theme.likeCount(1001) == 129);
    }

    @Test
    public void theVoiceSwitchMutesThePlayer() {
        TextView voice = text(item(0), R.id.view_video_item_voice_switch);
        voice.performClick();
        assertTrue(fragment.playerView.isMute());
        assertTrue(voice.isSelected());
        assertEquals("静音", voice.getText().toString());
        controller.pause().resume(); // coming back unmutes, and the switch shows it
        assertFalse(fragment.playerView.isMute());
        assertEquals("声音", voice.getText().toString());
        voice.performClick();
        assertTrue(fragment.playerView.isMute());
    }

    @Test
    public void refreshPageReloadsTheListFromTheServer() throws Exception {
        // Counts requests to the theme list path, so exactly one more must arrive before
        // refreshing ends.
        int before = server.count(ThemeLoader.PATH);
        fragment.refreshPage();
        waitFor(() -> server.count(ThemeLoader.PATH) == before + 1 && !fragment.isRefreshing);
        assertTrue(video().isPlaying());
    }

    @Test
    public void aFailedLoadShowsTheFailViewWhoseRetryLoadsAgain() throws Exception {
        // Makes the theme load fail so the fail view appears.
        server.theme.down = true;
        fragment.refreshPage();
        View failView = activity.findViewById(R.id.loadFailView);
        waitFor(() -> failView.getVisibility() == View.VISIBLE);
        server.theme.down = false;
        failView.findViewById(R.id.load_fail_retry).performClick();
        // The retry click hides the fail view at once, before any looper time runs.
        assertEquals(View.GONE, failView.getVisibility());
        waitFor(() -> !fragment.isRefreshing);
        // Still hidden once the reload has finished, so the retry succeeded.
        assertEquals(View.GONE, failView.getVisibility());
        assertTrue(video().isPlaying());
    }

    @Test
    public void theRedPackageCountsDownThenOffersTheCoins() throws Exception {
        TextView red = activity.findViewById(R.id.view_video_item_redpackage);
        waitFor(() -> "01:05".equals(red.getText().toString()));
        assertEquals(View.VISIBLE, red.getVisibility());
        // Moves the looper clock past receiveCoinTime so the countdown ends and the coin text
        // shows.
        ShadowLooper.idleMainLooper(66, TimeUnit.SECONDS);
        assertEquals("领红包", red.getText().toString());
    }

    @Test
    public void redPackageMessagesHideAndShowItAndItsClickPosts13() throws Exception {
        TextView red = activity.findViewById(R.id.view_video_item_redpackage);
        waitFor(() -> red.getVisibility() == View.VISIBLE);
        EventBus.getDefault().post(new EventMessage(18));
        // Message 18 makes the button INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, red.getVisibility());
        EventBus.getDefault().post(new EventMessage(19));
        assertEquals(View.VISIBLE, red.getVisibility());
        // Registering only now means posted holds just what the click sends.
        EventBus.getDefault().register(this);
        red.performClick();
        assertTrue(posted.contains(13));
    }

    @Test
    public void message601ShowsTheTipOnlyInStoreCheckMode() throws Exception {
        TextView tip = activity.findViewById(R.id.tv_permission_toast);
        EventBus.getDefault().post(new EventMessage(601, "<b>存储</b>权限"));
        // Gives the fragment 200 ms of looper time to handle the message.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Without the store-check flag, message 601 leaves the tip hidden.
        assertEquals(View.GONE, tip.getVisibility());
        CallShowApplication.getCallShowApplication().setIsStoreCheckHide(true);
        EventBus.getDefault().post(new EventMessage(601, "<b>存储</b>权限"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The message is rendered as HTML, so the b tags are gone from the text.
        assertEquals("存储权限", tip.getText().toString());
    }

    @Test
    public void message16ShowsTheSetResult() {
        EventBus.getDefault().post(new EventMessage(16, "true"));
        ShadowLooper.idleMainLooper();
        // Message 16 with "true" opens a dialog whose title is checked.
        assertEquals("来电秀设置成功", dialogText(R.id.alertTitle));
        EventBus.getDefault().post(new EventMessage(16, "false"));
        // With "false" a toast is shown instead; no looper run is needed for it.
        assertEquals("主题设置失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void message20AtTheTipThresholdLocksTheCurrentTheme() {
        View lock = item(0).findViewById(R.id.view_video_item_lock);
        // With the count one below the threshold T, message 20 brings it to exactly T and locks
        // item 0.
        MetaDataUtils.setTipCount(com.obraren.callshow.dialog.PermissionTipsDialog.tipThreshold - 1);
        EventBus.getDefault().post(new EventMessage(20));
        assertEquals(com.obraren.callshow.dialog.PermissionTipsDialog.tipThreshold, MetaDataUtils.getTipCount());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void message25OpensTheShareDialogForTheTheme() {
        // Message 25 carries the theme itself; the share dialog's text must contain that theme's
        // title.
        EventBus.getDefault().post(new ThemeEventMessage(25, fragment.themes.get(1)));
        ShadowLooper.idleMainLooper();
        assertTrue(dialogText(android.R.id.message).contains("海浪声声"));
    }

    @Test
    public void theAdPagesDetailsButtonOpensItsRedirect() throws Exception {
        scrollTo(3);
        item(3).findViewById(R.id.item_advertisement_go_details).performClick();
        // The details button starts a plain ACTION_VIEW for the ad's redirect address.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/welfare", intent.getDataString());
    }
}
