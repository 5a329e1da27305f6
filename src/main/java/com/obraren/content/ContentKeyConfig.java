package com.obraren.content;

/**
 * 内容平台key配置, handed to ContentSdk.init through ContentParams. It carries no keys of its own in
 * this version: the platform keys come from the server's key config (ContentPlatformKeyManager).
 */
public final class ContentKeyConfig {
}
