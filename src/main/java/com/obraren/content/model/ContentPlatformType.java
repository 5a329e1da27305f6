package com.obraren.content.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内容类型 (the "category" of a key config entry).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({ContentPlatformType.INFO, ContentPlatformType.VIDEO})
public @interface ContentPlatformType {
    String INFO = "info";
    String VIDEO = "video";
}
