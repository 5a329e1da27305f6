package com.obraren.sceneadsdk.support.functions.idiom_answer.core;

import java.util.List;

/**
 * 题目区: 展示成语, 并把选中的字填进空格
 */
public interface ITopicContainer {
    void setMediator(IAnswerMediator mediator);

    void setTopic(List<String> idioms);

    /**
     * @param answerWork 填进空格的字, 空串表示清空
     */
    void setAnswerWork(String answerWork);

    void destroy();
}
