package com.obraren.callshow.base.bean;

import java.util.List;

import lombok.Data;

/**
 * The ad of an ad entry in the feed: an SDK ad (shown in its container) or a redirect (type, urls,
 * id) that opens when the details button is tapped.
 */
@Data
public class Advertisement {
    private String title;
    private boolean sdkAd;
    private int redirectType;
    private List<String> redirectUrls;
    private String redirectId;
}
