/*
 * Immutable request options for an info feed, created through Builder. The static newBuilder
 * starts from defaults, while the instance newBuilder copies an existing InfoParams so a variant
 * can be built without changing the original. contentId is fixed when the builder is created and
 * cannot be changed afterwards.
 */
package com.obraren.content.info;

import androidx.annotation.NonNull;

public final class InfoParams {

  private final String contentId;
  private InfoListener listener;
  private boolean darkMode;
  private String localCity;
  private int pageSize;
  private int requestTimeout;
  private boolean lsShowEnable;
  private InfoTextSize textSize;

  private InfoParams(@NonNull String contentId) {
    this.contentId = contentId;
  }

  public static Builder newBuilder(@NonNull String contentId) {
    return new Builder(contentId);
  }

  public boolean isLsShowEnable() {
    return lsShowEnable;
  }

  public InfoTextSize getTextSize() {
    return textSize;
  }

  public int getPageSize() {
    return pageSize;
  }

  public String getContentId() {
    return contentId;
  }

  public boolean isDarkMode() {
    return darkMode;
  }

  public String getLocalCity() {
    return localCity;
  }

  public InfoListener getListener() {
    return listener;
  }

  public int getRequestTimeout() {
    return this.requestTimeout;
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public static class Builder {

    private final String contentId;
    private boolean lsShowEnable;
    private InfoTextSize textSize;
    private InfoListener listener;
    private boolean darkMode;
    private int pageSize;
    private String localCity;
    private int requestTimeout;

    /**
     * Defaults are pageSize 10, requestTimeout 10000, lsShowEnable false, localCity "广州" and
     * textSize NORMAL; darkMode starts false and listener null by field default.
     */
    private Builder(@NonNull String contentId) {
      this.contentId = contentId;
      this.pageSize = 10;
      this.requestTimeout = 10000;
      this.lsShowEnable = false;
      this.localCity = "广州";
      this.textSize = InfoTextSize.NORMAL;
    }

    /**
     * Copies every field.
     */
    public Builder(InfoParams params) {
      // The listener reference is shared, not duplicated, so the copy and the original report to
      // the same listener.
      this.contentId = params.getContentId();
      this.lsShowEnable = params.isLsShowEnable();
      this.listener = params.getListener();
      this.darkMode = params.isDarkMode();
      this.localCity = params.getLocalCity();
      this.pageSize = params.getPageSize();
      this.requestTimeout = params.getRequestTimeout();
      this.textSize = params.getTextSize();
    }

    /**
     * Accepts the value and discards it, since InfoParams holds no page index.
     */
    @Deprecated
    public Builder pageIndex(int pageIndex) {
      return this;
    }

    public Builder textSize(InfoTextSize textSize) {
      this.textSize = textSize;
      return this;
    }

    public Builder lsShowEnable(boolean lsShowEnable) {
      this.lsShowEnable = lsShowEnable;
      return this;
    }

    public Builder requestTimeout(int requestTimeout) {
      this.requestTimeout = requestTimeout;
      return this;
    }

    public Builder listener(InfoListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder darkMode(boolean darkMode) {
      this.darkMode = darkMode;
      return this;
    }

    public Builder localCity(String localCity) {
      this.localCity = localCity;
      return this;
    }

    public Builder pageSize(int pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    /**
     * Copies every builder field into a new instance, so one builder can produce several
     * independent InfoParams. No value is checked, so a zero or negative pageSize or
     * requestTimeout passes through unchanged.
     */
    public InfoParams build() {
      InfoParams params = new InfoParams(contentId);
      params.listener = this.listener;
      params.darkMode = this.darkMode;
      params.localCity = this.localCity;
      params.pageSize = this.pageSize;
      params.requestTimeout = this.requestTimeout;
      params.textSize = this.textSize;
      params.lsShowEnable = this.lsShowEnable;
      return params;
    }
  }
}
