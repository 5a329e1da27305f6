package com.obraren.content.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 内容位置配置: what the server configures for one content position (api/content/config/source).
 */
@Data
public class ContentConfig implements Serializable {
    /** position code */
    private String position;
    /** the channel the position opens on */
    private int channelId;
    /** the channels the position offers, null when it offers none */
    public List<String> channelIds;
    /** the feed items the position lists */
    private List<String> items;
    /** session of the request that fetched this config */
    private String sessionId;
}
