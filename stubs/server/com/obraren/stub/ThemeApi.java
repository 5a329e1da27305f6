package com.obraren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.obraren.stub.StubServer.fail;
import static com.obraren.stub.StubServer.ok;

/**
 * Server stand-in, the feed's part of the call-show server: the theme list (stubs/data/themes.json; the videos and
 * images are the files of stubs/data/media, served here under /callshow-account/media/), like and
 * use counts and the red packet's sign-in coin timing. (The set-call-show report and the task
 * rewards belong to the user: AppApi.)
 */
public class ThemeApi {
    static final String LIST = "/callshow-account/api/app/material/list";
    static final String LIKE_OR_USE = "/callshow-account/api/app/material/addlikeorusecount";
    static final String SIGN_IN_INFO = "/callshow-account/api/signIn/info";
    static final String MEDIA = "/callshow-account/media/";

    private final List<JSONObject> themes = new ArrayList<>();
    private final Map<Long, Integer> likeCounts = new ConcurrentHashMap<>();
    private final Map<Long, Integer> useCounts = new ConcurrentHashMap<>();

    /** When the red packet's coins are due (ms since the epoch). */
    public volatile long receiveCoinTime = System.currentTimeMillis() + 10 * 60 * 1000L;
    /** Stand-in switch for a server that is down: every path of this part answers 503. */
    public volatile boolean down;

    void register(StubServer server) {
        JSONArray list = JSON.parseArray(StubServer.read("themes.json"));
        for (int i = 0; i < list.size(); i++) {
            JSONObject theme = list.getJSONObject(i);
            themes.add(theme);
            likeCounts.put(theme.getLongValue("id"), theme.getIntValue("likeCount"));
            useCounts.put(theme.getLongValue("id"), theme.getIntValue("useCount"));
            String media = theme.getString("media");
            if (media != null) {
                server.route(MEDIA + media, request -> {
                    checkUp();
                    return Files.readAllBytes(StubServer.dataFile("media/" + media).toPath());
                });
            }
        }
        server.route(LIST, this::list);
        server.route(LIKE_OR_USE, this::likeOrUse);
        server.route(SIGN_IN_INFO, request -> {
            checkUp();
            long left = receiveCoinTime - System.currentTimeMillis();
            JSONObject data = new JSONObject();
            data.put("coinState", left > 0 ? 0 : 1);
            data.put("receiveCoinTimeMillis", Math.max(0, left));
            return ok(data);
        });
    }

    public int likeCount(long id) {
        return likeCounts.get(id);
    }

    private Object list(StubServer.Request request) {
        checkUp();
        String base = "http://" + request.header("Host");
        JSONArray data = new JSONArray();
        for (JSONObject source : themes) {
            JSONObject theme = new JSONObject();
            long id = source.getLongValue("id");
            theme.put("id", id);
            theme.put("title", source.getString("title"));
            theme.put("categoryName", source.getString("categoryName"));
            theme.put("type", source.getIntValue("type"));
            theme.put("likeCount", likeCounts.get(id));
            theme.put("useCount", useCounts.get(id));
            String media = source.getString("media");
            if (media != null) {
                theme.put(source.getIntValue("type") == 1 ? "videoUrl" : "imageUrl", base + MEDIA + media);
            }
            if (source.containsKey("advertisement")) {
                theme.put("advertisement", source.getJSONObject("advertisement"));
            }
            data.add(theme);
        }
        return ok(data);
    }

    /** actionType 1 like, 2 use, 3 cancel a like. */
    private Object likeOrUse(StubServer.Request request) {
        checkUp();
        JSONObject body = request.json();
        long id = number(body, "templateId");
        int action = (int) number(body, "actionType");
        if (!likeCounts.containsKey(id)) {
            return fail("no such template");
        }
        if (action == 1 || action == 3) {
            likeCounts.merge(id, action == 1 ? 1 : -1, (a, b) -> Math.max(0, a + b));
        } else if (action == 2) {
            useCounts.merge(id, 1, Integer::sum);
        } else {
            return fail("bad actionType");
        }
        JSONObject data = new JSONObject();
        data.put("templateId", id);
        data.put("likeCount", likeCounts.get(id));
        data.put("useCount", useCounts.get(id));
        return ok(data);
    }

    private void checkUp() {
        if (down) {
            throw new StubServer.Fail(503, "service unavailable");
        }
    }

    /** A number from the JSON body; -1 when it is missing or no number. */
    private static long number(JSONObject body, String name) {
        String value = body.getString(name);
        try {
            return value == null ? -1 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
