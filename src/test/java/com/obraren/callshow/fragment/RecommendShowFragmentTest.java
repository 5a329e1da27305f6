package com.obraren.callshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecommendShowFragmentTest {
    private StubServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.theme.down = false;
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

    private View item(int position) {
        return ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(position);
    }

    @Test
    public void showsTheServersThemesAndPlaysTheFirstVideo() {
        View first = item(0);
        assertEquals("星空来电", ((TextView) first.findViewById(R.id.view_video_item_title)).getText().toString());
        ViewGroup parent = first.findViewById(R.id.view_video_item_video_parent);
        VideoPlayerView player = (VideoPlayerView) parent.getChildAt(0);
        VideoView video = (VideoView) player.getChildAt(0);
        assertEquals("http://127.0.0.1:18080/callshow-account/media/theme_1001.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
