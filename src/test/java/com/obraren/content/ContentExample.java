package com.obraren.content;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        StubServer.start();
        CallShowApplication app = (CallShowApplication) RuntimeEnvironment.getApplication();
        app.initDangerSDK(true);
        idleUntil(() -> !ContentPlatformKeyManager.getInstance()
                .getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "").isEmpty());
        System.out.println("key config: Baidu info appId "
                + ContentPlatformKeyManager.getInstance().getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "-"));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        idleUntil(() -> !host.events.isEmpty());
        System.out.println("host saw: " + host.events);
        System.out.println("screen shows:");
        print(host.getWindow().getDecorView());
    }

    /** Runs the main looper until cond holds (or 5 s have passed). */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(View view) {
        for (String text : texts(view)) {
            System.out.println("  " + text);
        }
    }
}
