/*
 * Callbacks of the quiz page for a submitted answer: success with its result, or failure.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.core;

import com.obraren.sceneadsdk.support.functions.idiom_answer.data.AnswerResultData;

/**
 * 答题页面
 */
public interface IPage {
    void onAnswerSuccess(AnswerResultData data);

    void onAnswerFail();
}
