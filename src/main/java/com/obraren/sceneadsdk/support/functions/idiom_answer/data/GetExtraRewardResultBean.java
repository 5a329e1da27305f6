/*
 * Result of claiming an extra reward: the level claimed, the coins it awarded and the coin count.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.data;

import lombok.Data;

/**
 * 领取额外奖励结果
 */
@Data
public class GetExtraRewardResultBean {
    private int level;
    private int rewardCoin;
    private int coin;
}
