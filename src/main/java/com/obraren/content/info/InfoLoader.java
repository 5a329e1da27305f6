package com.obraren.content.info;

/**
 * Loads info content of one platform for the host (BaiduInfoLoader for Baidu).
 */
public interface InfoLoader {
}
