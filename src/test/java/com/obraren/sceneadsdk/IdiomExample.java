/*
 * Builds a host Activity for the idiom quiz under Robolectric: Page creates a TopicView and an
 * OptionsView, hands both and itself to AnswerMediatorImpl, then asks IdiomAnswerController for
 * the home data and passes its idiom subject to the mediator. A click on an option button goes to
 * the mediator through onChose, and answer results arrive at Page's onAnswerSuccess or
 * onAnswerFail, which write the status line. open starts StubServer and SceneAdSdk before building
 * the page, because onCreate already requests the home data through SceneAdSdk.getApplication().
 */
package com.obraren.sceneadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraren.callshow.TestSupport;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.support.functions.idiom_answer.controller.IdiomAnswerController;
import com.obraren.sceneadsdk.support.functions.idiom_answer.core.AnswerMediatorImpl;
import com.obraren.sceneadsdk.support.functions.idiom_answer.core.IAnswerContainer;
import com.obraren.sceneadsdk.support.functions.idiom_answer.core.IAnswerMediator;
import com.obraren.sceneadsdk.support.functions.idiom_answer.core.IPage;
import com.obraren.sceneadsdk.support.functions.idiom_answer.core.ITopicContainer;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.AnswerResultData;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.HomeDataBean;
import com.obraren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResultCallback;

/**
 * The host's part for the idiom quiz: a page with a topic container and an answer container handed to
 * AnswerMediatorImpl, fed from the home data. Run: mvn -B test -Dtest=IdiomExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class IdiomExample {

    @Test
    public void run() throws Exception {
        show();
    }

    /** Opens the page, prints it, picks the first option and prints it again. */
    public static Page show() throws Exception {
        Page page = open();
        TestSupport.print(page.getWindow().getDecorView(), "  ");
        // The first button exists once open has seen idioms; the wait then ends when a result, a
        // submission failure or a failed load has written the status.
        page.options.buttons.get(0).performClick();
        TestSupport.waitFor(() -> page.status.length() > 0);
        TestSupport.print(page.getWindow().getDecorView(), "  ");
        return page;
    }

    public static Page open() throws Exception {
        StubServer.start();
        SceneAdSdk.init(RuntimeEnvironment.getApplication());
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // setup runs onCreate, but the home data is answered later, so the page is only usable
        // once the topic container has received idioms.
        TestSupport.waitFor(() -> !page.topic.idioms.isEmpty());
        return page;
    }

    public static class Page extends Activity implements IPage {
        public TopicView topic;
        public OptionsView options;
        public TextView status;
        public AnswerMediatorImpl mediator;
        /**
         * results keeps each answer result reported as success and fails counts submission
         * failures, so callers can inspect what the mediator reported.
         */
        public final List<AnswerResultData> results = new ArrayList<>();
        public int fails;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            status = new TextView(this);
            topic = new TopicView(this);
            options = new OptionsView(this);
            root.addView(topic);
            root.addView(options);
            root.addView(status);
            setContentView(root);
            // The containers stay empty until the home data has arrived and setTopic has been
            // called on the mediator.
            mediator = new AnswerMediatorImpl(topic, options, this);
            IdiomAnswerController.getIns(SceneAdSdk.getApplication()).getHomeData(new ResultCallback<HomeDataBean>() {
                @Override
                public void onSuccess(HomeDataBean data) {
                    mediator.setTopic(data.getIdiomSubject());
                }

                @Override
                public void onFail(String msg) {
                    // A failed home-data request puts its message on the status line, which also
                    // ends the wait in show.
                    status.setText("加载失败: " + msg);
                }
            });
        }

        @Override
        public void onAnswerSuccess(AnswerResultData data) {
            results.add(data);
            // An award of zero or less counts as a wrong answer; e.g. awardCoin 10 and coin 110
            // give the right-answer text with +10 and a total of 110.
            status.setText(data.getAwardCoin() > 0 ? "答对了 +" + data.getAwardCoin() + " 金币, 共 " + data.getCoin() : "答错了");
        }

        @Override
        public void onAnswerFail() {
            fails++;
            status.setText("提交失败, 请重试");
        }

        @Override
        protected void onDestroy() {
            mediator.destroy();
            super.onDestroy();
        }
    }

    /** Shows the idioms with the chosen word in their blank. */
    public static class TopicView extends LinearLayout implements ITopicContainer {
        public List<String> idioms = new ArrayList<>();
        /**
         * The chosen word that fills each blank; empty means nothing has been chosen yet.
         */
        public String answerWork = "";

        TopicView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * Left empty because this container never calls the mediator.
         */
        @Override
        public void setMediator(IAnswerMediator mediator) {
        }

        @Override
        public void setTopic(List<String> idioms) {
            // Redraws with an empty answer, so each new topic starts with its blanks shown as □.
            this.idioms = idioms;
            setAnswerWork("");
        }

        @Override
        public void setAnswerWork(String answerWork) {
            this.answerWork = answerWork;
            // Lines are rebuilt from scratch on every call; replace fills each _ in an idiom, e.g.
            // "a_c" shows "abc" with answer "b" and "a□c" with an empty answer.
            removeAllViews();
            for (String idiom : idioms) {
                TextView line = new TextView(getContext());
                line.setText(idiom.replace("_", answerWork.isEmpty() ? "□" : answerWork));
                addView(line);
            }
        }

        @Override
        public void destroy() {
            // Only the views are cleared; idioms and answerWork keep their values.
            removeAllViews();
        }
    }

    /** One button per option; a click hands the option to the mediator. */
    public static class OptionsView extends LinearLayout implements IAnswerContainer {
        public final List<Button> buttons = new ArrayList<>();
        /**
         * Used by the click handlers, so setMediator must have run before any option is clicked.
         */
        private IAnswerMediator mediator;

        OptionsView(Context context) {
            super(context);
        }

        @Override
        public void setMediator(IAnswerMediator mediator) {
            this.mediator = mediator;
        }

        @Override
        public void setOptions(List<String> options) {
            // Views and buttons are cleared together and refilled in the same order, so
            // buttons.get(0) is always the first option shown.
            removeAllViews();
            buttons.clear();
            for (String option : options) {
                Button button = new Button(getContext());
                button.setText(option);
                // Each listener captures its own option string, so the mediator gets the text of
                // the clicked button.
                button.setOnClickListener(v -> mediator.onChose(option));
                buttons.add(button);
                addView(button);
            }
        }

        @Override
        public void destroy() {
            // Drops the mediator reference while the buttons stay on screen.
            mediator = null;
        }
    }
}
