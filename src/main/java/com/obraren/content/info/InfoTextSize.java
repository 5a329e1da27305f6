package com.obraren.content.info;

/**
 * Text size for the info feed. NORMAL is the builder default.
 */
public enum InfoTextSize {
    /** 小 */
    SMALL,
    /** 中等 */
    NORMAL,
    /** 大 */
    LARGE
}
