package com.obraren.callshow.base.bean;

import lombok.Data;

/**
 * One page of the feed: a video theme, an image theme or an ad entry (type 1, 2, 3).
 */
@Data
public class ThemeData {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AD = 3;

    private long id;
    private String title;
    private String categoryName;
    private int type = TYPE_VIDEO;
    private String videoUrl;
    private String imageUrl;
    private int likeCount;
    private boolean like;
    private int useCount;
    /** Taken down by the server: shown, but it can't be set. */
    private boolean unavailable;
    /** The theme set as the call show. */
    private boolean current;
    private Advertisement advertisement;

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isAd() {
        return type == TYPE_AD;
    }

    /** An ad entry that has its ad to show as a page. */
    public boolean isAdView() {
        return isAd() && advertisement != null;
    }
}
