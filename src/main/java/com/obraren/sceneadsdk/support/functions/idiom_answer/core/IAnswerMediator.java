/*
 * Mediator contract of the idiom quiz: it links the option and topic areas and receives the topic
 * and submit failures.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.core;

import com.obraren.sceneadsdk.support.functions.idiom_answer.data.IdiomSubject;

/**
 * 答题中介: 题目区与选项区通过它交互
 */
public interface IAnswerMediator {
    void destroy();

    /**
     * 选项区选中了一个字
     */
    void onChose(String answerWork);

    void setTopic(IdiomSubject topic);

    void submitFail();
}
