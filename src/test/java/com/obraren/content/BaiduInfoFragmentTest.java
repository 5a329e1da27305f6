/*
 * Checks what BaiduInfoFragment shows and reports for a known and an unknown content position,
 * through ContentExample's host activity against StubServer. Each test first clears the SDK's
 * static state, then starts the SDK and waits for the key config, so the fragment loads with appId
 * b7e3c0a1.
 */
package com.obraren.content;

import static org.junit.Assert.assertEquals;

import com.obraren.callshow.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduInfoFragmentTest {

    @Before
    public void setUp() throws Exception {
        ContentSdkTest.freshProcess();
        ContentExample.startSdk();
    }

    @Test
    public void knownPositionShowsTheFeedOfItsServerConfig() throws Exception {
        ContentExample.HostActivity host = ContentExample.open("info_home");

        // open returns as soon as the host has any event, so only the first report, loading state
        // 2, is checked here, while the view already holds the header line and three items.
        assertEquals(Arrays.asList("loading 2"), host.events);
        assertEquals(Arrays.asList("百度资讯 channel 1022 appsid b7e3c0a1",
                        "城市公园新增三条夜跑步道", "本周天气：晴转多云，气温回升", "社区图书馆延长周末开放时间"),
                TestSupport.texts(host.fragment.getView()));
    }

    @Test
    public void unknownPositionReportsErrorTypeZeroAndTheServersReason() throws Exception {
        ContentExample.HostActivity host = ContentExample.open("no_such_position");

        assertEquals(Arrays.asList("error 0", "load error unknown content position: no_such_position"), host.events);
        assertEquals(0, TestSupport.texts(host.fragment.getView()).size());
    }
}
