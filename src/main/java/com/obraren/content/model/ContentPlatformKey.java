package com.obraren.content.model;

/**
 * The keys of one content platform and type, from the server's key config.
 */
public class ContentPlatformKey {
    public String platform;
    public String platformType;
    public String appId;
    public String appKey;
    public String appPartner;
    public String appWebKey;
    public String appSecureKey;

    public ContentPlatformKey() {
    }
}
