/*
 * Wraps the idiom quiz's server calls behind one application-wide instance that getIns creates on
 * first use. Each method builds a URL from ApiConfig's base URL and a fixed path, sends a Volley
 * request through RequestHelper, and parses the JSON reply with fastjson. Home data, the
 * extra-reward list, answer submission and the double reward report to a ResultCallback through
 * CallbackDispatcher, while claiming an extra reward posts a GetExtraRewardResultEvent on the
 * default EventBus instead. The instance also keeps quiz state across calls: the ad interval taken
 * from the home data, and counters that only successful answer submissions advance.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.config.data.ConfigBean;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.AnswerResultData;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.ExtraRewardData;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.GetExtraRewardResultBean;
import com.obraren.sceneadsdk.support.functions.idiom_answer.data.HomeDataBean;
import com.obraren.sceneadsdk.support.functions.idiom_answer.event.GetExtraRewardResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ConfigManager;
import unnamed.CallbackDispatcher;
import unnamed.ErrorReporter;
import unnamed.NetResponse.ErrorListener;
import unnamed.NetResponse.SuccessListener;
import unnamed.RequestHelper;
import unnamed.ResultCallback;

/**
 * 成语答题控制器
 */
public class IdiomAnswerController {

    /**
     * Fallback used by getAdShowIntervalWhenAnswerRightTimes whenever the stored interval is zero
     * or negative.
     */
    public static final int DEFAULT_AD_SHOW_INTERVAL = 3;

    /**
     * Volatile so that the unlocked null check in getIns sees a fully constructed instance once
     * another thread has published it.
     */
    public volatile static IdiomAnswerController instance;

    public final Context context;
    /**
     * Overwritten by each successful getHomeData response, so this default holds only until the
     * home data has loaded.
     */
    public int adShowIntervalWhenAnswerRightTimes = DEFAULT_AD_SHOW_INTERVAL;

    /**
     * Incremented only in submitAnswer's success path: continuousRightCount for replies that award
     * coins, continuousCount for every reply. Nothing in this class resets them.
     */
    public int continuousRightCount;
    public int continuousCount;

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static IdiomAnswerController getIns(Context context) {

        if (instance == null) {
            synchronized (IdiomAnswerController.class) {

                if (instance == null) {
                    instance = new IdiomAnswerController(context);
                }
            }
        }

        return instance;
    }

    public IdiomAnswerController(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to whatever
        // shorter-lived context was passed in.
        this.context = context.getApplicationContext();
    }

    public static final String INDEX_PATH = "scenead_core_service/api/idiom/index";

    /**
     * 获取答题首页信息
     */
    public void getHomeData(final ResultCallback<HomeDataBean> callback) {
        String url = ApiConfig.getBaseUrl() + INDEX_PATH;

        RequestHelper.requestBuilder(context)
            .url(url)
            .onSuccess(new SuccessListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    HomeDataBean bean = JSON.parseObject(response.toString(), HomeDataBean.class);
                    // Stores the server's interval before the callback runs, so the caller can
                    // read it through getAdShowIntervalWhenAnswerRightTimes from inside onSuccess.
                    adShowIntervalWhenAnswerRightTimes = bean.getAdShowIntervalAnswerTimes();

                    CallbackDispatcher.success(callback, bean);
                }
            })
            .onError(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the Volley error message reaches the caller; unlike the POST methods,
                    // this path does not call ErrorReporter.
                    CallbackDispatcher.fail(callback, error.getMessage());
                }
            })
            .method(Request.Method.GET)
            .build()
            .request();
    }

    public static final String EXT_REWARD_LIST_PATH = "scenead_core_service/api/idiom/extRewardList";

    /**
     * 获取额外奖励列表
     */
    public void getExtraRewardList(final ResultCallback<ExtraRewardData> callback) {
        String url = ApiConfig.getBaseUrl() + EXT_REWARD_LIST_PATH;

        RequestHelper.requestBuilder(context)
            .url(url)
            .onSuccess(new SuccessListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ExtraRewardData extraRewardData = JSON.parseObject(response.toString(), ExtraRewardData.class);
                    CallbackDispatcher.success(callback, extraRewardData);
                }
            })
            .onError(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CallbackDispatcher.fail(callback, error.getMessage());
                }
            })
            .method(Request.Method.GET)
            .build()
            .request();
    }

    public static final String EXT_REWARD_PATH = "scenead_core_service/api/idiom/extReward";

    /**
     * 获取额外奖励
     *
     * @param level 要领取的奖励等级
     */
    public void getExtraReward(final int level) {
        // Takes no callback; subscribers learn the outcome from a GetExtraRewardResultEvent on the
        // default EventBus.
        String url = ApiConfig.getBaseUrl() + EXT_REWARD_PATH;
        JSONObject object = new JSONObject();
        try {
            object.put("extRewardLevel", level);
        } catch (JSONException e) {
            // ignore
        }

        RequestHelper.requestBuilder(context)
            .url(url)
            .params(object)
            .onSuccess(new SuccessListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    GetExtraRewardResultBean bean = JSON.parseObject(response.toString(), GetExtraRewardResultBean.class);
                    // Stamps the requested level onto the parsed result, so a subscriber can tell
                    // which level the event belongs to.
                    bean.setLevel(level);

                    GetExtraRewardResultEvent event = new GetExtraRewardResultEvent(1, bean);
                    EventBus.getDefault().post(event);
                }
            })
            .onError(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the event carries 2 and no bean, where success carries 1 with the
                    // bean; the error is also passed to ErrorReporter.
                    GetExtraRewardResultEvent event = new GetExtraRewardResultEvent(2);
                    EventBus.getDefault().post(event);
                    ErrorReporter.report(context, error);
                }
            })
            .method(Request.Method.POST)
            .build()
            .request();
    }

    public int answerCount;

    /**
     * 显示插屏广告的间隔
     */
    public int getShowAdInterval() {
        ConfigBean configBean = ConfigManager.getInstance(context).getConfig();
        // Gives 0 when ConfigManager has no config loaded yet, and otherwise the config's idiom
        // pop interval.
        return configBean == null ? 0 : configBean.getIdiomPopInterval();
    }

    /**
     * 获取右答间隔
     * @return right answer interval
     */
    public int getAdShowIntervalWhenAnswerRightTimes() {
        // For example, a home-data value of 0 or -1 yields 3, while a value of 5 yields 5.
        return adShowIntervalWhenAnswerRightTimes <= 0 ? DEFAULT_AD_SHOW_INTERVAL : adShowIntervalWhenAnswerRightTimes;
    }

    public int getContinuousCount() {
        return continuousCount;
    }

    public int getContinuousRightCount() {
        return continuousRightCount;
    }

    public static final String SUBMIT_ANSWER_PATH = "scenead_core_service/api/idiom/submitAnswer";

    /**
     * 提交答案
     *
     * @param idiomSubjectId
     *            题目ID
     * @param answer
     *            用户答案
     */
    public void submitAnswer(final int idiomSubjectId, final String answer, final ResultCallback<AnswerResultData> callback) {
        // Sends the subject ID and the chosen answer as the POST body; the reply's award and next
        // subject come back to the caller as AnswerResultData.
        String url = ApiConfig.getBaseUrl() + SUBMIT_ANSWER_PATH;

        JSONObject object = new JSONObject();
        try {
            object.put("answer", answer);
            object.put("idiomSubjectId", idiomSubjectId);
        } catch (JSONException e) {
            // ignore
        }

        RequestHelper.requestBuilder(context)
            .url(url)
            .params(object)
            .onSuccess(new SuccessListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AnswerResultData answerResultBean = JSON.parseObject(response.toString(), AnswerResultData.class);
                    // A positive coin award is what counts as a right answer. For example, three
                    // successful replies awarding 10, 0 and 5 coins leave continuousRightCount at
                    // 2 and continuousCount at 3.
                    if (answerResultBean.getAwardCoin() > 0) {
                        continuousRightCount++;
                    }
                    // Counts every successful reply, right or wrong; failed requests change
                    // neither counter.
                    continuousCount++;

                    CallbackDispatcher.success(callback, answerResultBean);
                }
            })
            .onError(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CallbackDispatcher.fail(callback, error.getMessage());
                    ErrorReporter.report(context, error);
                }
            })
            .method(Request.Method.POST)
            .build()
            .request();
    }

    public static final String REWARD_DOUBLE_PATH = "scenead_core_service/api/idiom/rewardDouble";

    /**
     * 请求双倍奖励
     *
     */
    public void requestDoubleReward(final ResultCallback<Integer> callback) {

        String url = ApiConfig.getBaseUrl() + REWARD_DOUBLE_PATH;

        RequestHelper.requestBuilder(context)
            .url(url)
            .onSuccess(new SuccessListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // optInt yields 0 when doubleAwardCoin is missing or not numeric, so the
                    // callback then succeeds with 0.
                    int awardCoin = response.optInt("doubleAwardCoin");
                    CallbackDispatcher.success(callback, awardCoin);
                }
            })
            .onError(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CallbackDispatcher.fail(callback, error.getMessage());
                }
            })
            .method(Request.Method.POST)
            .build()
            .request();
    }
}
