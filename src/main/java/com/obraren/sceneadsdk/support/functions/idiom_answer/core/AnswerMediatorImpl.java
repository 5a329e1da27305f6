/*
 * Coordinates one quiz screen: the topic container shows the idioms and the chosen answer, the
 * answer container shows the options, and the page is told about each submission result. A choice
 * is sent through IdiomAnswerController, and on success the reply's next subject is loaded through
 * setTopic. The submitting flag locks out further choices from submission until a complete topic
 * arrives or submitFail runs.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.core;

import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.support.functions.idiom_answer.controller.IdiomAnswerController;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.AnswerResultData;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.IdiomSubject;

import unnamed.ResultCallback;

/**
 * 同事的中介
 */
public class AnswerMediatorImpl implements IAnswerMediator {

    public IPage page;
    public ITopicContainer topicContainer;
    public IAnswerContainer answerContainer;
    /**
     * Zero until a complete topic has been set, and onChose ignores choices while it is zero.
     */
    public int idiomSubjectId;
    /**
     * Set once a submission is sent, and cleared only by setTopic with a complete topic or by
     * submitFail.
     */
    public boolean submitting;

    /**
     * Each non-null container gets this mediator registered on it, so the containers can report
     * choices back through onChose.
     */
    public AnswerMediatorImpl(ITopicContainer topicContainer, IAnswerContainer answerContainer, IPage page) {
        if (topicContainer != null) {
            this.topicContainer = topicContainer;
            this.topicContainer.setMediator(this);
        }

        if (answerContainer != null) {
            this.answerContainer = answerContainer;
            this.answerContainer.setMediator(this);
        }

        if (page != null) {
            this.page = page;
        }
    }

    @Override
    public void destroy() {

        if (topicContainer != null) {
            this.topicContainer.destroy();
            topicContainer = null;
        }

        if (answerContainer != null) {
            this.answerContainer.destroy();
            answerContainer = null;
        }

        page = null;
    }

    @Override
    public void onChose(String answerWork) {
        // Drops any choice made while a submission is in progress.
        if (submitting) {
            return;
        }

        if (idiomSubjectId == 0) {
            return;
        }

        if (topicContainer != null) {
            // Shows the chosen answer at once; submitFail clears it again if the request fails.
            topicContainer.setAnswerWork(answerWork);
        }

        IdiomAnswerController.getIns(SceneAdSdk.getApplication()).submitAnswer(idiomSubjectId, answerWork, new ResultCallback<AnswerResultData>() {
            @Override
            public void onFail(String msg) {
                AnswerMediatorImpl.this.submitFail();
                if (page != null) {
                    page.onAnswerFail();
                }
            }

            @Override
            public void onSuccess(AnswerResultData data) {
                if (data == null) {
                    return;
                }

                if (page != null) {
                    page.onAnswerSuccess(data);
                }

                // 如果验证通过，继续下一题
                IdiomSubject topic = data.getNextIdiomSubject();

                AnswerMediatorImpl.this.setTopic(topic);
            }
        });

        // Set after the request is issued, which blocks further choices until setTopic or
        // submitFail clears it.
        submitting = true;
    }

    @Override
    public void setTopic(IdiomSubject topic) {
        if (topic == null) {
            return;
        }

        // An incomplete topic is ignored entirely, so the previous subject ID and the submitting
        // lock stay as they were.
        if (topic.getIdioms() == null || topic.getOptions() == null) {
            return;
        }

        // Unlocks choices only for a complete topic; each one replaces the subject ID that onChose
        // will submit.
        submitting = false;

        idiomSubjectId = topic.getIdiomSubjectId();

        if (topicContainer != null) {
            topicContainer.setTopic(topic.getIdioms());
        }

        if (answerContainer != null) {
            answerContainer.setOptions(topic.getOptions());
        }
    }

    @Override
    public void submitFail() {
        // Unlocks choices and clears the displayed answer, so the user can choose again for the
        // same subject.
        submitting = false;
        if (topicContainer != null) {
            topicContainer.setAnswerWork("");
        }
    }
}
