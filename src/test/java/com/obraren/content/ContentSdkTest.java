/*
 * Tests the content SDK's start-up and its request helpers under Robolectric with StubServer.
 * freshProcess clears the static singletons of ContentSdk and ContentPlatformKeyManager before
 * each test, so every test sees an SDK that was never initialized; BaiduInfoFragmentTest calls it
 * as well. The tests check that initDangerSDK fetches the key config only once and keeps it where
 * a new ContentPlatformKeyManager reads it, that ContentSdk.api() reaches the listener only after
 * init, and how ContentRequest maps Volley errors.
 */
package com.obraren.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.obraren.callshow.TestSupport;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.content.info.InfoListener;
import com.obraren.content.info.InfoLoader;
import com.obraren.content.info.InfoParams;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.model.ContentPlatform;
import com.obraren.content.model.ContentPlatformType;
import com.obraren.content.network.ContentRequest;
import com.obraren.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentSdkTest {
    /**
     * Path of the key config request on StubServer; the first test counts hits on it to see
     * whether init asked the server again.
     */
    static final String KEYS = "/commerce_content_service/api/content/config/contentGlobalConfig";

    /** The sandbox keeps static state between tests: start each as a new process would. */
    static void freshProcess() throws Exception {
        // The fields are given as strings, so renaming them in ContentSdk or
        // ContentPlatformKeyManager must be matched here.
        TestSupport.set(ContentSdk.class, "initialized", false);
        TestSupport.set(ContentSdk.class, "apiInstance", null);
        TestSupport.set(ContentPlatformKeyManager.class, "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void initFetchesDecryptsAndStoresTheKeyConfigOnce() throws Exception {
        StubServer server = StubServer.start();
        // Taken before init so the check below counts only the requests this test causes.
        int asked = server.count(KEYS);
        CallShowApplication app = (CallShowApplication) RuntimeEnvironment.getApplication();

        app.initDangerSDK(true);
        ContentPlatformKeyManager keys = ContentPlatformKeyManager.getInstance();
        TestSupport.waitFor(() -> !keys.getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "").isEmpty());
        // A second init after the config has arrived; the sleep gives any extra request time to
        // reach the server, and the count must still have risen by exactly one.
        app.initDangerSDK(true);
        Thread.sleep(300);

        assertEquals(asked + 1, server.count(KEYS));
        // a new process reads what was stored
        for (ContentPlatformKeyManager manager : new ContentPlatformKeyManager[]{keys, new ContentPlatformKeyManager()}) {
            // "d" is the default handed back for a field the config lacks, as for the BAIDU VIDEO
            // appId and the BAIDU INFO appKey below.
            assertEquals("b7e3c0a1", manager.getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "d"));
            assertEquals("d", manager.getAppId(ContentPlatform.BAIDU, ContentPlatformType.VIDEO, "d"));
            assertEquals("d", manager.getAppKey(ContentPlatform.BAIDU, ContentPlatformType.INFO, "d"));
            // CSJ takes its appId from extendJson's pushAppId, and appSecretKey stands in for secureKey
            assertEquals("5102934", manager.getAppId(ContentPlatform.CSJ, ContentPlatformType.VIDEO, "d"));
            assertEquals("csj-secret-7", manager.getAppSecureKey(ContentPlatform.CSJ, ContentPlatformType.VIDEO, "d"));
            assertEquals("obraren", manager.getAppPartner(ContentPlatform.CSJ, ContentPlatformType.VIDEO, "d"));
            assertEquals("ks-secure-2", manager.getAppSecureKey(ContentPlatform.KS, ContentPlatformType.VIDEO, "d"));
        }
    }

    @Test
    public void apiHandsTheListenerTheBaiduLoaderAndChannelsOnlyAfterInit() {
        List<String> got = new ArrayList<>();
        InfoParams params = InfoParams.newBuilder("info_home").listener(new InfoListener() {
            @Override
            public void onLoaded(InfoLoader loader, List<String> channelIds) {
                got.add(loader.getClass().getSimpleName() + " " + channelIds);
            }

            @Override
            public void onLoadedError(String msg) {
                got.add(msg);
            }
        }).build();
        // none keeps ContentConfig's default channel ids and two sets them; the listener must get
        // [1090] for none and the given list for two.
        ContentConfig none = new ContentConfig();
        ContentConfig two = new ContentConfig();
        two.channelIds = Arrays.asList("1022", "1001");
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // Called before initDangerSDK, so it must not reach the listener: the two expected entries
        // come only from the calls after init.
        ContentSdk.api().loadInfo(activity, params, two);
        ((CallShowApplication) RuntimeEnvironment.getApplication()).initDangerSDK(true);
        ContentSdk.api().loadInfo(activity, params, none);
        ContentSdk.api().loadInfo(activity, params, two);

        // Each entry is the loader's simple class name followed by its channel ids, so another
        // loader type would change the first word.
        assertEquals(Arrays.asList("BaiduInfoLoader [1090]", "BaiduInfoLoader [1022, 1001]"), got);
    }

    @Test
    public void requestErrorsBecomeMessagesForTheUser() {
        ((CallShowApplication) RuntimeEnvironment.getApplication()).initDangerSDK(true);
        // Any other error comes back as the same object, as the last line checks; null and the two
        // connection errors become new errors with fixed messages.
        VolleyError server = new ServerError();

        assertEquals("加载失败，请稍后重试", ContentRequest.toUserFriendlyError(null).getMessage());
        // In Volley NoConnectionError extends NetworkError, yet it gets its own message, so the
        // mapping has to tell the subclass apart from its parent.
        assertEquals("网络未连接，请检查网络设置", ContentRequest.toUserFriendlyError(new NoConnectionError()).getMessage());
        assertEquals("网络异常，请稍后重试", ContentRequest.toUserFriendlyError(new NetworkError()).getMessage());
        assertEquals(server, ContentRequest.toUserFriendlyError(server));
    }
}
