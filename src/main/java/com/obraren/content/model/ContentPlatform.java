package com.obraren.content.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内容平台 (the "platform" of a key config entry).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({ContentPlatform.BAIDU, ContentPlatform.CSJ, ContentPlatform.KS})
public @interface ContentPlatform {
    String BAIDU = "BAIDU";
    String CSJ = "CSJ";
    String KS = "KS";
}
