package com.obraren.content.network.stat;

import com.obraren.content.ContentLog;
import com.obraren.content.model.ContentConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics event of the content sdk, built up with put/config and handed to the analytics
 * sdk by request/request23.
 */
public final class ContentStatistics {
    private final String event;
    private final JSONObject properties = new JSONObject();

    private ContentStatistics(String event) {
        this.event = event;
    }

    public static ContentStatistics newRequest(String event) {
        return new ContentStatistics(event);
    }

    public ContentStatistics put(String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            ContentLog.developE(e);
        }
        return this;
    }

    /** The position, channel and session of a content config. */
    public ContentStatistics config(ContentConfig config) {
        put("content_position", config.getPosition());
        put("content_channel", String.valueOf(config.getChannelId()));
        return put("session_id", config.getSessionId());
    }

    public void request() {
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    /** The content position events: handed on the same way. */
    public void request23() {
        request();
    }
}
