package com.obraren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import static com.obraren.stub.StubServer.fail;
import static com.obraren.stub.StubServer.ok;
import static com.obraren.stub.StubServer.read;

/**
 * Server stand-in, the ad SDK's part (paths under /scenead_core_service): the SDK config (lock-screen package priorities, ad
 * slide switch, idiom pop interval) from stubs/data/sdk_config.json, and the idiom quiz of this device's user:
 * subjects from stubs/data/idiom.json, the current subject, coins, right answers, extra-reward claims and the
 * last award that may be doubled once.
 */
public class SdkApi {
    static final String API = "/scenead_core_service/api/";

    private JSONObject config;
    private JSONObject idiom;
    private JSONArray subjects;
    private int current;
    private int coin;
    private int rightAnswerCount;
    private int lastAward;
    private final Set<Integer> claimedLevels = new HashSet<>();

    SdkApi() {
        reset();
    }

    /** Back to the state the data files give: first subject, no coins, nothing claimed. */
    public synchronized void reset() {
        config = JSON.parseObject(read("sdk_config.json"));
        idiom = JSON.parseObject(read("idiom.json"));
        subjects = idiom.getJSONArray("subjects");
        current = 0;
        coin = 0;
        rightAnswerCount = 0;
        lastAward = 0;
        claimedLevels.clear();
    }

    void register(StubServer server) {
        server.route(API + "config", request -> ok(config));
        server.route(API + "idiom/index", request -> index());
        server.route(API + "idiom/submitAnswer", request -> submitAnswer(request.json()));
        server.route(API + "idiom/extRewardList", request -> extRewardList());
        server.route(API + "idiom/extReward", request -> extReward(request.json().getIntValue("extRewardLevel")));
        server.route(API + "idiom/rewardDouble", request -> rewardDouble());
    }

    private synchronized Object index() {
        JSONObject data = new JSONObject();
        data.put("adShowIntervalAnswerTimes", idiom.getIntValue("adShowIntervalAnswerTimes"));
        data.put("rightAnswerCount", rightAnswerCount);
        data.put("coin", coin);
        data.put("idiomSubject", shown(subjects.getJSONObject(current)));
        return ok(data);
    }

    /** A right answer to the current subject earns coins and moves on; a wrong one earns nothing and stays. */
    private synchronized Object submitAnswer(JSONObject body) {
        JSONObject subject = subjects.getJSONObject(current);
        if (body.getIntValue("idiomSubjectId") != subject.getIntValue("idiomSubjectId")) {
            return fail("not the current subject");
        }
        int award = 0;
        if (subject.getString("answer").equals(body.getString("answer"))) {
            award = idiom.getIntValue("answerRewardCoin");
            coin += award;
            rightAnswerCount++;
            lastAward = award;
            current = (current + 1) % subjects.size();
        }
        JSONObject data = new JSONObject();
        data.put("awardCoin", award);
        data.put("rightAnswerCount", rightAnswerCount);
        data.put("coin", coin);
        data.put("nextIdiomSubject", shown(subjects.getJSONObject(current)));
        return ok(data);
    }

    private synchronized Object extRewardList() {
        JSONArray list = new JSONArray();
        for (JSONObject level : levels()) {
            JSONObject item = (JSONObject) level.clone();
            int status = claimedLevels.contains(level.getIntValue("level")) ? 2
                : rightAnswerCount >= level.getIntValue("needAnswerCount") ? 1 : 0;
            item.put("status", status);
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("rightAnswerCount", rightAnswerCount);
        data.put("extRewardList", list);
        return ok(data);
    }

    private synchronized Object extReward(int levelNumber) {
        for (JSONObject level : levels()) {
            if (level.getIntValue("level") != levelNumber) {
                continue;
            }
            if (claimedLevels.contains(levelNumber)) {
                return fail("already claimed");
            }
            if (rightAnswerCount < level.getIntValue("needAnswerCount")) {
                return fail("not enough right answers");
            }
            claimedLevels.add(levelNumber);
            coin += level.getIntValue("rewardCoin");
            JSONObject data = new JSONObject();
            data.put("rewardCoin", level.getIntValue("rewardCoin"));
            data.put("coin", coin);
            return ok(data);
        }
        return fail("no such level");
    }

    /** Doubles the last answer award once: the same amount again is added. */
    private synchronized Object rewardDouble() {
        if (lastAward <= 0) {
            return fail("no award to double");
        }
        coin += lastAward;
        JSONObject data = new JSONObject();
        data.put("doubleAwardCoin", lastAward * 2);
        data.put("coin", coin);
        lastAward = 0;
        return ok(data);
    }

    private JSONObject[] levels() {
        return idiom.getJSONArray("extRewardLevels").toArray(new JSONObject[0]);
    }

    /** A subject as the client sees it: without its answer. */
    private static JSONObject shown(JSONObject subject) {
        JSONObject copy = (JSONObject) subject.clone();
        copy.remove("answer");
        return copy;
    }
}
