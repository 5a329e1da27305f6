/*
 * Holds the ad SDK's server config; Lombok's @Data generates its accessors, equals and toString.
 */
package com.obraren.sceneadsdk.adcore.config.data;

import java.util.Map;

import lombok.Data;

/**
 * 广告SDK配置 (服务器下发): 锁屏广告能否滑动, 成语答题插屏间隔, 锁屏包优先级
 */
@Data
public class ConfigBean {
    private boolean adCanSlide;
    private int idiomPopInterval;
    private Map<String, Integer> packagePriority;
}
