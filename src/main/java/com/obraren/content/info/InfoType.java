package com.obraren.content.info;

/**
 * Kinds of item in an info feed: unknown, ad, article, image set and video.
 */
public enum InfoType {
    //未知
    UNKNOWN,
    //广告
    Ad,
    //资讯
    INFO,
    //图集
    IMAGE,
    //视频
    VIDEO,
}
