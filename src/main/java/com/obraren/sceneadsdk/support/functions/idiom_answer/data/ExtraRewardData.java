/*
 * Extra reward tiers of the idiom quiz: the user's right-answer count, plus each level's required
 * count, coin reward and claim status.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.data;

import java.util.List;

import lombok.Data;

/**
 * 额外奖励列表: 答对题数达到某等级的要求后可领取该等级的奖励
 */
@Data
public class ExtraRewardData {
    private int rightAnswerCount;
    private List<ExtraReward> extRewardList;

    @Data
    public static class ExtraReward {
        private int level;
        private int needAnswerCount;
        private int rewardCoin;
        /**
         * 0 未达成, 1 可领取, 2 已领取
         */
        private int status;
    }
}
