/*
 * Result of submitting an answer: the coins awarded, the counters after the answer, and the next
 * subject.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.data;

import lombok.Data;

/**
 * 提交答案结果: 答对时 awardCoin 大于 0
 */
@Data
public class AnswerResultData {
    private int awardCoin;
    private int rightAnswerCount;
    private int coin;
    private IdiomSubject nextIdiomSubject;
}
