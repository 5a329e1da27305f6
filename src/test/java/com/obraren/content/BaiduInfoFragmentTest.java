package com.obraren.content;

import static org.junit.Assert.assertEquals;

import com.obraren.callshow.TestSupport;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.content.model.ContentPlatform;
import com.obraren.content.model.ContentPlatformType;
import com.obraren.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduInfoFragmentTest {

    @Before
    public void setUp() throws Exception {
        ContentSdkTest.freshProcess();
        StubServer.start();
        ((CallShowApplication) RuntimeEnvironment.getApplication()).initDangerSDK(true);
        TestSupport.waitFor(() -> !ContentPlatformKeyManager.getInstance()
                .getAppId(ContentPlatform.BAIDU, ContentPlatformType.INFO, "").isEmpty());
    }

    private static ContentExample.HostActivity host(String contentId) throws Exception {
        ContentExample.HostActivity.contentId = contentId;
        ContentExample.HostActivity host = Robolectric.buildActivity(ContentExample.HostActivity.class).setup().get();
        TestSupport.waitFor(() -> !host.events.isEmpty());
        return host;
    }

    @Test
    public void knownPositionShowsTheFeedOfItsServerConfig() throws Exception {
        ContentExample.HostActivity host = host("info_home");

        assertEquals(Arrays.asList("loading 2"), host.events);
        assertEquals(Arrays.asList("百度资讯 channel 1022 appsid b7e3c0a1",
                        "城市公园新增三条夜跑步道", "本周天气：晴转多云，气温回升", "社区图书馆延长周末开放时间"),
                TestSupport.texts(host.fragment.getView()));
    }

    @Test
    public void unknownPositionReportsErrorTypeZeroAndTheServersReason() throws Exception {
        ContentExample.HostActivity host = host("no_such_position");

        assertEquals(Arrays.asList("error 0", "load error unknown content position: no_such_position"), host.events);
        assertEquals(0, TestSupport.texts(host.fragment.getView()).size());
    }
}
