package com.obraren.content;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.TestSupport;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.content.info.BaiduInfoFragment;
import com.obraren.content.info.InfoListener;
import com.obraren.content.info.InfoLoader;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentPlatform;
import com.obraren.content.model.ContentPlatformType;
import com.obraren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of a host of the content sdk: the app starts the sdk (after the privacy agreement), and an
 * Activity shows BaiduInfoFragment for a content position. Run alone with
 * {@code mvn -B test -Dtest=ContentExample -Dsurefire.failIfNoSpecifiedTests=false}, or through
 * LaunchApp with -Dlaunch=content.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentExample {

    /** A host: shows the info feed of one position and keeps what the sdk reported. */
    public static class HostActivity extends FragmentActivity implements IPluginViewState, InfoListener {
        public static String contentId = "info_home";
        public final List<String> events = new ArrayList<>();
        public BaiduInfoFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = new BaiduInfoFragment();
            fragment.setParams(InfoParams.newBuilder(contentId).listener(this).build());
            fragment.setLoading(this);
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
        }

        @Override
        public void changeLoading(int state) {
            events.add("loading " + state);
        }

        @Override
        public void changeError(int type) {
            events.add("error " + type);
        }

        @Override
        public void onLoaded(InfoLoader loader, List<String> channelIds) {
            events.add("loaded " + channelIds);
        }

        @Override
        public void onLoadedError(String msg) {
            events.add("load error " + msg);
        }
    }

    @Test
    public void example() throws Exception {
        run();
    }

    public static void run() throws Exception {
        startSdk();
        System.out.println("key config: Baidu info appId "
                + ContentPlatformKeyManager.getInstance().getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "-"));

        HostActivity host = open("info_home");
        System.out.println("host saw: " + host.events);
        System.out.println("screen shows:");
        TestSupport.print(host.getWindow().getDecorView(), "  ");
    }

    /** The server stand-in and the SDK's init as the app does it, until the key config has come. */
    static void startSdk() throws Exception {
        StubServer.start();
        ((CallShowApplication) RuntimeEnvironment.getApplication()).initDangerSDK(true);
        TestSupport.waitFor(() -> !ContentPlatformKeyManager.getInstance()
                .getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "").isEmpty());
    }

    /** A host screen of the content position, once it has reported. */
    static HostActivity open(String contentId) throws Exception {
        HostActivity.contentId = contentId;
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TestSupport.waitFor(() -> !host.events.isEmpty());
        return host;
    }
}
