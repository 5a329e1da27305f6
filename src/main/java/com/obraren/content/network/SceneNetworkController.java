/*
 * Builds the request for third-party game content configuration, sent to the game host, and parses
 * the reply into a SceneConfig. The parser never returns null, because an empty response yields an
 * empty SceneConfig.
 */
package com.obraren.content.network;

import android.content.Context;

import com.obraren.content.ContentLog;
import com.obraren.content.model.SceneConfig;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContentHostConfig;
import unnamed.ResponseParser;

/**
 * 场景
 */

public final class SceneNetworkController extends BaseContentNetworkController {


    public SceneNetworkController(Context context) {
        super(context);
    }

    /**
     * 获取小满sdk配置参数
     *
     * @return request
     */
    public ContentRequest<SceneConfig> getXiaomanConfig(final String gameId) {

        // The game code is fixed and only gameId varies; a JSONException is only logged, so the
        // body may be incomplete.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", gameId);
            jsonObject.put("gameCode", "xiaoman");
        } catch (JSONException e) {
            ContentLog.developE(e);
        }

        final String url = getUrl("/api/game/getThirdPartyContent");

        // Method 1 is Volley's POST.
        ContentRequest<SceneConfig> contentConfigContentRequest = newRequestBuilder()
                .json(jsonObject)
                .url(url)
                .method(1)
                .build();

        bindParser(contentConfigContentRequest, new ResponseParser<SceneConfig, JSONObject>() {
            @Override
            public SceneConfig onResponse(JSONObject data) {

                // optString yields an empty string for any missing field, so absent keys leave
                // empty ids rather than null.
                SceneConfig sceneConfig = new SceneConfig();
                if (data == null) {
                    return sceneConfig;
                }

                if (ContentLog.isDebug()) {
                    ContentLog.d(" \nurl     : " + url + "\n" + "response: " + data.toString());
                }

                // 广告位置 adid
                sceneConfig.adId = data.optString("physicalPosition");
                sceneConfig.adInsertId = data.optString("interstitialPositionId");
                sceneConfig.placeId = data.optString("sourceId");
                sceneConfig.id = data.optString("id");
                // sceneId is taken from the caller's gameId, not from the response.
                sceneConfig.sceneId = gameId;

                return sceneConfig;
            }
        });
        return contentConfigContentRequest;
    }

    @Override
    public String getHost() {
        return ContentHostConfig.getGameHost();
    }

    @Override
    public String getFunName() {
        return "commerce_game_service";
    }

}
