/*
 * Builds two content-aggregation requests: the content position config for a scene code and the
 * per-platform key config. Each method creates a request from the shared builder, points it at a
 * path resolved by getUrl, and binds a parser that turns the JSON response into a model; callers
 * then send the returned request. A session id generated at construction, and replaceable through
 * setSessionId, is read when responses arrive and stamped onto the config and its statistics
 * events.
 */
package com.obraren.content.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obraren.content.ContentLog;
import com.obraren.content.base.R;
import com.obraren.content.model.ContentConfig;
import com.obraren.content.model.ContentPlatformKey;
import com.obraren.content.model.IContentConstants;
import com.obraren.content.network.stat.ContentStatistics;
import com.obraren.content.utils.DecodeCompat;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContentHostConfig;
import unnamed.NetResponse;
import unnamed.ResponseParser;
import unnamed.SessionIdUtils;

/**
 * 本地内容 -- 内容聚合 网络请求
 * 包含 内容位置配置，渠道配置
 */

public final class ContentNetworkController extends BaseContentNetworkController {

    /**
     * Set by getContentConfig and read later by its parser's debug log.
     */
    public String url;
    /**
     * Read when the response arrives, not when the request is built, so setSessionId before the
     * response changes what the parser reports.
     */
    public String sessionId;

    public ContentNetworkController(Context context) {
        super(context);
        this.sessionId = SessionIdUtils.newSessionId();
    }

    /**
     * 获取内容位置配置
     *
     * @return request
     */
    public ContentRequest<ContentConfig> getContentConfig(@Nullable String sceneCode) {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null sceneCode removes the key, so the body goes out without position; a
            // JSONException is only logged and the request is still built.
            jsonObject.put("position", sceneCode);
        } catch (JSONException e) {
            ContentLog.developE(e);
        }

        url = getUrl("/api/content/config/source");
        ContentRequest<ContentConfig> contentConfigContentRequest = newRequestBuilder()
                .url(url)
                .json(jsonObject)
                .fail(new NetResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures emit the same position-request event, carrying only the
                        // session id, as the empty and unparsable responses below; only the
                        // success path attaches the config.
                        ContentStatistics.newRequest("Hummer_info_position_request")
                                .put("session_id", sessionId)
                                .request23();
                    }
                })
                .build();

        bindParser(contentConfigContentRequest, new ResponseParser<ContentConfig, JSONObject>() {
            @Override
            public ContentConfig onResponse(JSONObject data) {
                ContentConfig contentConfig;
                if (data == null) {
                    ContentStatistics.newRequest("Hummer_info_position_request")
                            .put("session_id", sessionId)
                            .request23();
                    return null;
                }

                String dataString = data.toString();
                // fastjson maps the response fields onto ContentConfig, and a null result is
                // handled like an empty response.
                contentConfig = JSON.parseObject(dataString, ContentConfig.class);
                if (contentConfig == null) {
                    ContentStatistics.newRequest("Hummer_info_position_request")
                            .put("session_id", sessionId)
                            .request23();
                    return null;
                }
                if (ContentLog.isDebug()) {
                    ContentLog.d(" \nurl     : " + url + "\n" + "response: " + dataString);
                }
                // The config is tagged with this controller's session id before the success event
                // and before it is returned to the caller.
                contentConfig.setSessionId(sessionId);
                ContentStatistics.newRequest("Hummer_info_position_request").config(contentConfig)
                        .request23();
                return contentConfig;
            }
        });
        return contentConfigContentRequest;
    }


    /**
     * 获取各渠道的 key 配置
     *
     * @return request
     */
    public ContentRequest<Map<String, ContentPlatformKey>> getContentKeyConfig() {
        // This local shadows the url field, so the parser below logs this path and the field set
        // by getContentConfig is left untouched.
        String url = getUrl("/api/content/config/contentGlobalConfig");

        // POSTs the default user id; no failure listener is attached here, unlike
        // getContentConfig.
        ContentRequest<Map<String, ContentPlatformKey>> mapContentRequest = newRequestBuilder()
                .url(url)
                .method(Request.Method.POST)
                .put("userId", IContentConstants.DEFAULT_USER_ID)
                .build();

        bindParser(mapContentRequest, new ResponseParser<Map<String, ContentPlatformKey>, JSONObject>() {
            @Override
            public Map<String, ContentPlatformKey> onResponse(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // A missing or empty appIdConfig yields null, whereas a payload that fails to
                // decode further down yields an empty map.
                String appIdConfig = data.optString("appIdConfig");
                if (TextUtils.isEmpty(appIdConfig)) {
                    return null;
                }

                // The private key comes from a string resource and decrypts the payload, which is
                // expected to be a JSON array of platform entries.
                String privateKey = mContext.getString(R.string.content_rsa_private_key);
                String decodeResultString = DecodeCompat.rsa(appIdConfig, privateKey);
                if (ContentLog.isDebug()) {
                    // 解密结果含有各渠道密钥，不写入日志
                    ContentLog.d(" \nurl     : " + url);
                }

                Map<String, ContentPlatformKey> map = new LinkedHashMap<>();

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(decodeResultString);
                } catch (JSONException e) {
                    ContentLog.developE(e);
                }
                // Decrypted text that is not a JSON array gives an empty map rather than null.
                if (jsonArray == null) {
                    return map;
                }

                try {
                    // A JSONException from a malformed extendJson ends the loop, and the entries
                    // added before it are still returned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        ContentPlatformKey contentPlatformKey = new ContentPlatformKey();
                        contentPlatformKey.platform = jsonObject.optString("platform");
                        contentPlatformKey.platformType = jsonObject.optString("category");
                        contentPlatformKey.appId = jsonObject.optString("appId");
                        contentPlatformKey.appKey = jsonObject.optString("appKey");
                        String extendJson = jsonObject.optString("extendJson");
                        if (!TextUtils.isEmpty(extendJson)) {
                            JSONObject jsonObjectExtend = new JSONObject(extendJson);
                            contentPlatformKey.appPartner = jsonObjectExtend.optString("partner");
                            contentPlatformKey.appWebKey = jsonObjectExtend.optString("appWebKey");
                            contentPlatformKey.appSecureKey = jsonObjectExtend.optString("secureKey");
                            // secureKey takes priority; appSecretKey is read only when secureKey
                            // is absent or empty, since optString returns an empty string for a
                            // missing key.
                            if (TextUtils.isEmpty(contentPlatformKey.appSecureKey)) {
                                contentPlatformKey.appSecureKey = jsonObjectExtend.optString("appSecretKey");

                            }
                            // 穿山甲自定义渠道参数
                            if ("CSJ".equals(contentPlatformKey.platform)) {
                                // For CSJ, the entry's appId is replaced by pushAppId from
                                // extendJson, which becomes empty if that field is missing.
                                contentPlatformKey.appId = jsonObjectExtend.optString("pushAppId");
                            }
                        }
                        // Keys join platform and category with no separator, e.g. platform CSJ and
                        // category video give CSJvideo; a later entry with the same pair replaces
                        // the earlier value while LinkedHashMap keeps the first position.
                        map.put(contentPlatformKey.platform + contentPlatformKey.platformType, contentPlatformKey);
                    }
                } catch (JSONException e) {
                    ContentLog.developE(e);
                }

                return map;
            }
        });

        return mapContentRequest;
    }

    @Override
    public String getHost() {
        return ContentHostConfig.getContentHost();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getFunName() {
        return "commerce_content_service";
    }

}
