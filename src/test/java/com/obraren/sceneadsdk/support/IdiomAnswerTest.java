/*
 * Robolectric tests that drive the idiom quiz page against a stub server. Each test starts from a
 * reset server, a cleared controller singleton and a freshly opened page. It clicks option buttons
 * chosen by comparing their text with the answer in the server's data file, then waits for results
 * before checking submit counts, coin awards, topic changes and the controller's run of right
 * answers. Extra-reward outcomes arrive over the default EventBus and are collected in a list.
 */
package com.obraren.sceneadsdk.support;

import static com.obraren.callshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obraren.sceneadsdk.IdiomExample;
import com.obraren.sceneadsdk.support.functions.idiom_answer.controller.IdiomAnswerController;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.IdiomSubject;
import com.obraren.sceneadsdk.support.functions.idiom_answer.event.GetExtraRewardResultEvent;
import com.obraren.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class IdiomAnswerTest {
    /**
     * The path on which the stub server counts hits; tests compare the count before and after a
     * click rather than assuming it starts at zero.
     */
    private static final String SUBMIT = "/" + IdiomAnswerController.SUBMIT_ANSWER_PATH;

    private StubServer server;
    private IdiomExample.Page page;
    /**
     * JUnit builds a new test instance for every test method, so this list starts empty in each
     * test.
     */
    private final List<GetExtraRewardResultEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.sdk.reset();
        // Clearing the singleton makes getIns build a controller for this page, so a right-answer
        // streak from an earlier test cannot carry over.
        IdiomAnswerController.instance = null;
        page = IdiomExample.open();
        // The default bus is process-wide, so tearDown must unregister; otherwise earlier test
        // instances would keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(GetExtraRewardResultEvent event) {
        events.add(event);
    }

    /** The answer the data file gives for a subject. */
    private static String answerOf(int subjectId) throws Exception {
        // Re-reads the data file on each call and scans it for the subject id. An id that is
        // absent fails the test with an AssertionError instead of returning null.
        JSONObject idiom = JSON.parseObject(StubServer.read("idiom.json"));
        for (Object subject : idiom.getJSONArray("subjects")) {
            if (((JSONObject) subject).getIntValue("idiomSubjectId") == subjectId) {
                return ((JSONObject) subject).getString("answer");
            }
        }
        throw new AssertionError("no subject " + subjectId);
    }

    /**
     * With right true, returns the first button whose text equals the answer; with false, the
     * first whose text differs. If no button matches, the test fails.
     */
    private Button option(boolean right) throws Exception {
        String answer = answerOf(page.mediator.idiomSubjectId);
        for (Button button : page.options.buttons) {
            if (button.getText().toString().equals(answer) == right) {
                return button;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void rightOptionSubmitsAwardsAndShowsTheNextTopic() throws Exception {
        int first = page.mediator.idiomSubjectId;
        List<String> firstIdioms = page.topic.idioms;
        int submits = server.count(SUBMIT);

        option(true).performClick();
        // The wrong click comes straight after the right one, while that submission is in flight.
        // The asserts below expect exactly one extra submit and one result, so this click must be
        // dropped.
        option(false).performClick();
        waitFor(() -> page.results.size() == 1);

        assertEquals(submits + 1, server.count(SUBMIT));
        // A right answer is expected to earn 20 coins; the double-reward test below relies on this
        // value to expect 40.
        assertEquals(20, page.results.get(0).getAwardCoin());
        assertTrue(page.mediator.idiomSubjectId != first);
        assertFalse(page.topic.idioms.equals(firstIdioms));
        assertEquals(1, IdiomAnswerController.getIns(page).getContinuousRightCount());
    }

    @Test
    public void wrongOptionAwardsNothing() throws Exception {
        int first = page.mediator.idiomSubjectId;
        option(false).performClick();
        waitFor(() -> page.results.size() == 1);

        assertEquals(0, page.results.get(0).getAwardCoin());
        assertEquals(first, page.mediator.idiomSubjectId);
        assertEquals(0, IdiomAnswerController.getIns(page).getContinuousRightCount());
        assertFalse(page.mediator.submitting);
    }

    @Test
    public void failedSubmissionClearsTheAnswerForAnotherTry() throws Exception {
        // Subject 999 is not in the data file, so this submission is expected to fail and raise
        // page.fails.
        IdiomSubject stale = new IdiomSubject();
        stale.setIdiomSubjectId(999);
        stale.setIdioms(Arrays.asList("一_二鸟"));
        stale.setOptions(Arrays.asList("石", "木"));
        page.mediator.setTopic(stale);

        page.options.buttons.get(0).performClick();
        assertEquals("石", page.topic.answerWork);
        waitFor(() -> page.fails == 1);

        // After the failure the chosen answer is reset to the empty string and the submitting flag
        // is cleared, so a second click can submit again.
        assertEquals("", page.topic.answerWork);
        assertFalse(page.mediator.submitting);
        int submits = server.count(SUBMIT);
        page.options.buttons.get(1).performClick();
        assertEquals("木", page.topic.answerWork);
        waitFor(() -> server.count(SUBMIT) == submits + 1);
    }

    @Test
    public void extraRewardPostsLevelOrFailureAndDoubleRewardDoublesTheLastAward() throws Exception {
        IdiomAnswerController controller = IdiomAnswerController.getIns(page);
        // This is called before any right answer, so the event is expected to carry what 2 and no
        // data.
        controller.getExtraReward(1);
        waitFor(() -> events.size() == 1);
        assertEquals(2, events.get(0).getWhat());
        assertNull(events.get(0).getData());

        for (int i = 0; i < 2; i++) {
            int count = page.results.size();
            option(true).performClick();
            // The count is captured for each round so that each wait sees that round's own result
            // arrive.
            waitFor(() -> page.results.size() == count + 1);
        }
        controller.getExtraReward(1);
        waitFor(() -> events.size() == 2);
        assertEquals(1, events.get(1).getWhat());
        // After two right answers the event is expected to report level 1 with 100 coins.
        assertEquals(1, events.get(1).getData().getLevel());
        assertEquals(100, events.get(1).getData().getRewardCoin());

        List<Object> doubled = new ArrayList<>();
        ResultCallback<Integer> callback = new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                doubled.add(data);
            }

            @Override
            public void onFail(String msg) {
                doubled.add(msg);
            }
        };
        controller.requestDoubleReward(callback);
        waitFor(() -> doubled.size() == 1);
        // This is twice the 20 coins of the last right answer. The second request fails with a
        // message, which shows a doubled award cannot be claimed again.
        assertEquals(40, doubled.get(0));
        controller.requestDoubleReward(callback);
        waitFor(() -> doubled.size() == 2);
        assertEquals("no award to double", doubled.get(1));
    }
}
