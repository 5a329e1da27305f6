/*
 * Home data of the idiom quiz: the ad interval, the user's right-answer count and coins, and the
 * current subject.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.data;

import lombok.Data;

/**
 * 答题首页信息
 */
@Data
public class HomeDataBean {
    /**
     * 答对多少题展示一次广告
     */
    private int adShowIntervalAnswerTimes;
    private int rightAnswerCount;
    private int coin;
    /**
     * 当前题目
     */
    private IdiomSubject idiomSubject;
}
