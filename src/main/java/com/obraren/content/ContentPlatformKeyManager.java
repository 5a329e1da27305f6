/*
 * Holds per-platform credential strings (app id, app key, partner, secure key) in a map keyed by
 * platform plus content type. The map is loaded at construction from the "content_key_config"
 * entry of an MMKV store as JSON, and update() replaces it and writes it back. The four getters
 * share one lookup: join the two arguments, fetch the entry, and return the caller's default when
 * the map, the entry or the wanted field is missing or empty. getInstance() lazily creates one
 * shared instance with double-checked locking.
 */
package com.obraren.content;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.obraren.content.model.ContentPlatform;
import com.obraren.content.model.ContentPlatformKey;
import com.obraren.content.model.ContentPlatformType;

import java.util.Map;

import unnamed.MmkvUtils;

/**
 * desc   : 平台key配置管理
 */
public final class ContentPlatformKeyManager {

    /**
     * Declared volatile so that a thread seeing a non-null value in the unsynchronized first check
     * also sees a fully constructed object.
     */
    private static volatile ContentPlatformKeyManager instance;
    private Map<String, ContentPlatformKey> keyConfigMap;
    private final MMKV mmkv;

    public static ContentPlatformKeyManager getInstance() {
        if (instance == null) {
            synchronized (ContentPlatformKeyManager.class) {
                if (instance == null) {
                    instance = new ContentPlatformKeyManager();
                }
            }
        }
        return instance;
    }

    public ContentPlatformKeyManager() {
        this.mmkv = MmkvUtils.getMmkv("scenesdkother");
        // With no stored entry, "{}" parses to an empty map, so every getter returns its default
        // until update() runs.
        String json = this.mmkv.getString("content_key_config", "{}");
        this.keyConfigMap = JSON.parseObject(json, new TypeToken<Map<String, ContentPlatformKey>>() {}.getType());
    }

    public String getAppId(@ContentPlatform String platform, @ContentPlatformType String contentPlatformType, String defaultValue) {
        ContentPlatformKey config = null;
        if (keyConfigMap != null) {
            // The key is plain concatenation: platform "p" with type "t" looks up "pt".
            config = keyConfigMap.get(platform + contentPlatformType);
        }
        if (config == null || TextUtils.isEmpty(config.appId)) {
            return defaultValue;
        }
        return config.appId;
    }
    public String getAppKey(@ContentPlatform String platform, @ContentPlatformType String contentPlatformType, String defaultValue) {
        ContentPlatformKey config = null;
        if (keyConfigMap != null) {
            config = keyConfigMap.get(platform + contentPlatformType);
        }

        if (config == null || TextUtils.isEmpty(config.appKey)) {
            return defaultValue;
        }
        return config.appKey;
    }
    public String getAppPartner(@ContentPlatform String platform, @ContentPlatformType String contentPlatformType, String defaultValue) {
        ContentPlatformKey config = null;
        if (keyConfigMap != null) {
            config = keyConfigMap.get(platform + contentPlatformType);
        }

        if (config == null || TextUtils.isEmpty(config.appPartner)) {
            return defaultValue;
        }
        return config.appPartner;
    }
    public String getAppSecureKey(@ContentPlatform String platform, @ContentPlatformType String contentPlatformType, String defaultValue) {
        ContentPlatformKey config = null;
        if (keyConfigMap != null) {
            config = keyConfigMap.get(platform + contentPlatformType);
        }

        if (config == null || TextUtils.isEmpty(config.appSecureKey)) {
            return defaultValue;
        }
        return config.appSecureKey;
    }

    /**
     * Replaces the whole map rather than merging into it, and persists the map so the next
     * construction starts from it.
     */
    public void update(Map<String, ContentPlatformKey> config) {
        this.keyConfigMap = config;
        this.mmkv.putString("content_key_config", JSON.toJSONString(config));
    }
}
