package com.obraren.content;

/**
 * Content sources, each pairing a kind (novel, info feed, video) with its provider.
 */
public enum ContentType {
    UNKNOWN,

    /** 小满小说 */
    NOVEL_XIAOMAN,
    /** 穿山甲小说 */
    NOVEL_CSJ,

    /** 百度资讯流 */
    INFO_BAIDU,
    /** 穿山甲资讯流 */
    INFO_CSJ,

    /** 穿山甲视频 */
    VIDEO_CSJ,
    /** 快手视频 */
    VIDEO_KS,

}
