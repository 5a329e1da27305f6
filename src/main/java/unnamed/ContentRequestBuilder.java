/*
 * Fluent builder for a ContentRequest. It stores url, JSON body, method and error listener in a
 * wrapped BaseRequestBuilder and keeps extra header fields alongside. Each setter returns this,
 * and build() hands the whole builder to the ContentRequest constructor. create() is the only way
 * in, since the constructor is private.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obraren.content.network.ContentRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a ContentRequest: url, method, JSON body, extra header fields and the error listener.
 */
public final class ContentRequestBuilder {
    public final BaseRequestBuilder baseBuilder;
    /** header fields added to the base header (ContentRequest.transformHeader) */
    public Map<String, String> headers;

    private ContentRequestBuilder(Context context) {
        this.baseBuilder = new BaseRequestBuilder(context);
    }

    public static ContentRequestBuilder create(Context context) {
        return new ContentRequestBuilder(context);
    }

    public ContentRequestBuilder url(String url) {
        baseBuilder.url = url;
        return this;
    }

    /**
     * Replaces the body object, so fields added earlier with put() are lost; a put() after json()
     * adds to the object passed here.
     */
    public ContentRequestBuilder json(JSONObject json) {
        baseBuilder.requestData = json;
        return this;
    }

    /** A Volley Request.Method. */
    public ContentRequestBuilder method(int method) {
        baseBuilder.method = method;
        return this;
    }

    /** Puts one field into the JSON body. */
    public ContentRequestBuilder put(String key, Object value) {
        // The first put creates the body object. A JSONException (for example a NaN double) is
        // logged, that field is skipped, and the chain keeps going.
        if (baseBuilder.requestData == null) {
            baseBuilder.requestData = new JSONObject();
        }
        try {
            baseBuilder.requestData.put(key, value);
        } catch (JSONException e) {
            Log.e("ContentRequestBuilder", "put " + key, e);
        }
        return this;
    }

    public ContentRequestBuilder fail(NetResponse.ErrorListener listener) {
        baseBuilder.errorListener = listener;
        return this;
    }

    /**
     * The caller's assignment chooses the result type T.
     */
    public <T> ContentRequest<T> build() {
        return new ContentRequest<>(this);
    }
}
