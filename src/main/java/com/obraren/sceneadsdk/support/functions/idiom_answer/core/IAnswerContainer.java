/*
 * Contract for the quiz's option area: it takes the mediator and the options, and is destroyed
 * with the page.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.core;

import java.util.List;

/**
 * 选项区: 展示候选字, 选中后调用 {@link IAnswerMediator#onChose(String)}
 */
public interface IAnswerContainer {
    void setMediator(IAnswerMediator mediator);

    void setOptions(List<String> options);

    void destroy();
}
