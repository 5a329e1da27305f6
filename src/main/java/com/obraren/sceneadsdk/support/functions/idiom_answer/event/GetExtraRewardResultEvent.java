/*
 * Immutable event carrying the outcome of an extra-reward claim: a what code and, on success, the
 * result bean.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.event;

import com.obraren.sceneadsdk.support.functions.idiom_answer.data.GetExtraRewardResultBean;

/**
 * 领取额外奖励结果事件: what 为 1 表示成功 (带结果), 2 表示失败
 */
public class GetExtraRewardResultEvent {
    private final int what;
    private final GetExtraRewardResultBean data;

    /**
     * Leaves data null, as used for the failure code 2.
     */
    public GetExtraRewardResultEvent(int what) {
        this(what, null);
    }

    public GetExtraRewardResultEvent(int what, GetExtraRewardResultBean data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public GetExtraRewardResultBean getData() {
        return data;
    }
}
