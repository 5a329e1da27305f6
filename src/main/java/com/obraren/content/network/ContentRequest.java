/*
 * Wraps a network request whose JSON response runs through an optional parser into a typed result,
 * and whose failures are turned into user-facing messages and reported to statistics. The request
 * registers itself as its own success and error listener and then fans each result out: raw JSON
 * goes to the listener the base held at construction, and the parsed value goes to
 * successListener. Errors go to the captured listener and to failListener. transformHeader records
 * the final header so error reports can include it, and requestAfterLogin makes sure a user is
 * logged in before sending.
 */
package com.obraren.content.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.obraren.content.ContentLog;
import com.obraren.content.base.R;
import com.obraren.content.module.IContentBaseModule;
import com.obraren.content.module.Module;
import com.obraren.content.network.stat.ContentStatistics;
import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;
import com.obraren.sceneadsdk.base.services.IUserService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseNetRequest;
import unnamed.ContentRequestBuilder;
import unnamed.NetResponse;
import unnamed.ResponseParser;
import unnamed.ServiceLocator;

/**
 * 内容请求
 *
 * 主要功能：请求接口，并处理数据
 */
public final class ContentRequest<T> extends BaseNetRequest implements NetResponse.SuccessListener<JSONObject>, NetResponse.ErrorListener {

    public final ContentRequestBuilder config;

    @Nullable
    public NetResponse.SuccessListener<T> successListener;

    @Nullable
    public NetResponse.ErrorListener failListener;

    @Nullable
    public ResponseParser<T, JSONObject> parser;

    public String header;

    /**
     * The builder supplies the base request settings and, through config, the extra headers merged
     * in transformHeader.
     */
    public ContentRequest(final ContentRequestBuilder config) {
        super(config.baseBuilder);
        this.config = config;
        // 先由字段保存构建时的回调，再把请求自身设为回调
        this.responseListener = this;
        this.responseErrorListener = this;
    }

    /**
     * Field initializers run after the base constructor returns and before the constructor body,
     * so these hold the listeners the base constructor set, not this request.
     */
    public final NetResponse.SuccessListener<JSONObject> jsonListener = responseListener;

    public final NetResponse.ErrorListener errorListener = responseErrorListener;

    public ContentRequest<T> setParser(ResponseParser<T, JSONObject> parser) {
        this.parser = parser;
        return this;
    }

    public ContentRequest<?> fail(NetResponse.ErrorListener listener) {
        this.failListener = listener;
        return this;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Conversion never returns null, so every listener and the statistics below receive an
        // error with a message source.
        error = toUserFriendlyError(error);

        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }

        if (failListener != null) {
            failListener.onErrorResponse(error);
        }

        // For the report body, requestData takes priority over requestArray; with neither set, an
        // empty string is sent.
        String params = "";

        if (this.requestData == null) {
            if (this.requestArray != null) {
                params = this.requestArray.toString();
            }
        } else {
            params = this.requestData.toString();
        }

        ContentStatistics.newRequest("content_request_error")
                .put("content_params", params)
                .put("content_url", url)
                .put("content_error", error.getMessage())
                .put("content_header", header)
                .request();

    }

    public final void requestAfterLogin() {
        IUserService userService;
        try {
            // If the user service cannot be located, the failure is routed through the normal
            // error path instead of being thrown.
            userService = ServiceLocator.getService(IUserService.class);
        } catch (Exception e) {
            ContentLog.developD("未初始化??");
            onErrorResponse(new VolleyError(e));
            return;
        }

        WxUserLoginResult wxUserLoginResult = userService.getWxUserInfo();
        String userId = wxUserLoginResult == null ? null : wxUserLoginResult.getUserId();

        // An empty user id means no logged-in user: log in first and send on success, or pass the
        // login error through onErrorResponse so listeners and statistics see it.
        if (TextUtils.isEmpty(userId)) {
            userService.loginByAdHead(
                    new NetResponse.SuccessListener<WxUserLoginResult>() {
                        @Override
                        public void onResponse(WxUserLoginResult response) {
                            ContentRequest.this.request();
                        }
                    },
                    new NetResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ContentRequest.this.onErrorResponse(error);
                        }
                    });
        } else {
            request();
        }
    }


    public ContentRequest<T> success(NetResponse.SuccessListener<T> listener) {
        this.successListener = listener;
        return this;
    }

    @Override
    public String transformHeader(boolean encrypted) throws JSONException {
        String header = super.transformHeader(encrypted);
        Map<String, String> map = config.headers;

        // Extra headers only fill keys the base header lacks; e.g. base {"a":"1"} with headers a=2
        // and b=3 gives {"a":"1","b":"3"}. The result is kept in header for error reports.
        if (TextUtils.isEmpty(header) || map == null) {
            this.header = header;
            return header;
        }

        JSONObject jsonObject = new JSONObject(header);
        for (String key : map.keySet()) {
            if (!jsonObject.has(key)) {
                jsonObject.put(key, map.get(key));
            }
        }
        this.header = jsonObject.toString();
        return this.header;
    }

    @NonNull
    public static VolleyError toUserFriendlyError(VolleyError error) {
        Context context = Module.get(IContentBaseModule.class).getApplicationContext();
        if (error == null) {
            error = new VolleyError(context.getString(R.string.content_sdk_error_message));
        } else if (error instanceof NoConnectionError) {
            error = new VolleyError(context.getString(R.string.content_sdk_error_message_no_network));
        } else if (error instanceof NetworkError) {
            error = new VolleyError(context.getString(R.string.content_sdk_error_message_network_error));
        }
        return error;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (this.jsonListener != null) {
            this.jsonListener.onResponse(response);
        }
        // Without a parser, successListener is never called; a parser may return null, and that
        // null is passed on as is.
        if (this.parser != null) {
            T obj = parser.onResponse(response);
            if (this.successListener != null) {
                this.successListener.onResponse(obj);
            }
        }
    }

}
