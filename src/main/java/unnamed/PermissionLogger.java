/*
 * Builds analytics events and logs each one as a single line of event name plus JSON properties.
 * Most public methods hand a MapFiller to event(), which runs it on a fresh HashMap and passes the
 * result to track, where it becomes a JSONObject and is logged. The private helpers ad, adAction,
 * adResult and theme hold field sets that several events share. Several public methods are aliases
 * that send the same event name, so changing one helper changes every event built on it. The only
 * state, startSource, must be set through setStartSource before logFinishStart for a source to be
 * reported.
 */
package unnamed;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events (start page, splash ad, permissions, widgets, feed). Each becomes one
 * event with its properties, handed to the analytics service; the analytics SDK is a stand-in here,
 * so the events are logged under the tag "PermissionLogger".
 */
public class PermissionLogger {
    static final String TAG = "PermissionLogger";
    /**
     * Stays empty until setStartSource runs, so an earlier logFinishStart reports an empty source.
     */
    private static String startSource = "";

    public static void track(String event, JSONObject data) {
        // A null data object is logged as an empty JSON object.
        Log.i(TAG, event + " " + (data == null ? "{}" : data.toString()));
    }

    public static void track(String event, Map<String, Object> data) {
        // Wraps the map in a JSONObject so both overloads log the same way; a null map takes the
        // null path of the other overload.
        track(event, data == null ? null : new JSONObject(data));
    }

    private static void event(String event, MapFiller filler) {
        // A new map is made for each event, so no properties carry over between calls, and HashMap
        // gives the keys no fixed order in the log.
        Map<String, Object> map = new HashMap<>();
        filler.fill(map);
        track(event, map);
    }

    public static void logEvent(String event) {
        // The cast picks the JSONObject overload; a bare null would be ambiguous between the two
        // track methods.
        track(event, (JSONObject) null);
    }

    public static void logEvent(String event, JSONObject data) {
        track(event, data);
    }

    public static void logEvent(String page, int type) {
        // Shares the CSPageView name with trackPageView, which sends extra instead of type.
        event("CSPageView", map -> {
            map.put("page", page);
            map.put("type", type);
        });
    }

    public static void logEvent(String page, int type, String action) {
        event("CSPageClick", map -> {
            map.put("page", page);
            map.put("type", type);
            map.put("action", action);
        });
    }

    public static void logEvent(String page, String element, String extra) {
        event("CSElementClick", map -> {
            map.put("page", page);
            map.put("element", element);
            map.put("extra", extra);
        });
    }

    public static void logEvent(int adType, String source, String adId, String adPosId, int result, boolean jumped, long duration) {
        event("CSSplashFinish", map -> {
            map.put("ad_type", adType);
            map.put("source", source);
            map.put("ad_id", adId);
            map.put("ad_pos_id", adPosId);
            map.put("result", result);
            map.put("jumped", jumped);
            map.put("duration", duration);
        });
    }

    /**
     * Shared by the six logAd events and by trackAdRequest and trackAdClose: only source and
     * ad_pos_id are sent.
     */
    private static void ad(String event, String source, String adPosId) {
        event(event, map -> {
            map.put("source", source);
            map.put("ad_pos_id", adPosId);
        });
    }

    public static void logAdRequest(String source, String adPosId) {
        ad("CSAdRequest", source, adPosId);
    }

    public static void logAdLoadEnd(String source, String adPosId) {
        ad("CSAdLoadEnd", source, adPosId);
    }

    public static void logAdFill(String source, String adPosId) {
        ad("CSAdFill", source, adPosId);
    }

    public static void logAdShowed(String source, String adPosId) {
        ad("CSAdShowed", source, adPosId);
    }

    public static void logAdShowFailed(String source, String adPosId) {
        ad("CSAdShowFailed", source, adPosId);
    }

    public static void logAdClosed(String source, String adPosId) {
        ad("CSAdClosed", source, adPosId);
    }

    /**
     * Field set of CSAdClick and CSAdShow, reached through both the logAd and the trackAd aliases.
     */
    private static void adAction(String event, String source, int adType, int index, String adPosId, int page, String extra) {
        event(event, map -> {
            map.put("source", source);
            map.put("ad_type", adType);
            map.put("index", index);
            map.put("ad_pos_id", adPosId);
            map.put("page", page);
            map.put("extra", extra);
        });
    }

    public static void logAdClick(String source, int adType, int index, String adPosId, int page, String extra) {
        adAction("CSAdClick", source, adType, index, adPosId, page, extra);
    }

    public static void logAdShow(String source, int adType, int index, String adPosId, int page, String extra) {
        adAction("CSAdShow", source, adType, index, adPosId, page, extra);
    }

    /**
     * Same fields for CSSplashResult and CSAdResult; only the event name tells them apart.
     */
    private static void adResult(String event, int adType, String source, String adId, String adPosId, int result) {
        event(event, map -> {
            map.put("ad_type", adType);
            map.put("source", source);
            map.put("ad_id", adId);
            map.put("ad_pos_id", adPosId);
            map.put("result", result);
        });
    }

    public static void logSplashResult(int adType, String source, String adId, String adPosId, int result) {
        adResult("CSSplashResult", adType, source, adId, adPosId, result);
    }

    public static void setStartSource(String source) {
        startSource = source;
    }

    public static void logFinishStart() {
        // Reads whatever value setStartSource last stored at the moment of the call.
        event("CSStartFinish", map -> map.put("source", startSource));
    }

    public static void logFinish(String source) {
        // Unlike logFinishStart, the source comes from the caller rather than from startSource.
        event("CSStartClose", map -> map.put("source", source));
    }

    public static void reportWidgetState(boolean isAdd, boolean hadEverAdd, int count, int widgetType) {
        event("CSWidgetState", map -> {
            map.put("is_add", isAdd);
            map.put("had_ever_add", hadEverAdd);
            map.put("count", count);
            map.put("widget_type", widgetType);
        });
    }

    public static void trackClick(String page, String element, String extra) {
        // Sends the same CSElementClick event as logEvent with three strings.
        logEvent(page, element, extra);
    }

    public static void trackPageView(String page, String extra) {
        event("CSPageView", map -> {
            map.put("page", page);
            map.put("extra", extra);
        });
    }

    public static void trackDialogShow(String page, int dialogType) {
        event("CSDialogShow", map -> {
            map.put("page", page);
            map.put("dialog_type", dialogType);
        });
    }

    public static void trackDialogClick(String page, int dialogType, String element) {
        event("CSDialogClick", map -> {
            map.put("page", page);
            map.put("dialog_type", dialogType);
            map.put("element", element);
        });
    }

    public static void trackThemeExposure(MapFiller filler) {
        // The caller's filler supplies every property; none are added here.
        event("CSThemeExposure", filler);
    }

    /** The theme's id and title, read from whatever theme bean is given. */
    private static void theme(Map<String, Object> map, Object theme, int position, String page) {
        // fastjson turns a bean into a Map-backed JSON object, so any theme class with id and
        // title properties works; a value that does not serialise to a Map adds neither key.
        Object json = theme == null ? null : JSON.toJSON(theme);
        if (json instanceof Map) {
            // A missing property stores null; for example, a bean with only an id of 7 gives a
            // template id of 7 and a template name of null.
            map.put("cs_app_template_id", ((Map<?, ?>) json).get("id"));
            map.put("cs_app_template_name", ((Map<?, ?>) json).get("title"));
        }
        // Index and source are sent even when theme is null.
        map.put("cs_app_template_index", position);
        map.put("cs_app_template_source", page);
    }

    public static void trackThemeView(Object theme, int position, String page) {
        event("CSThemeView", map -> theme(map, theme, position, page));
    }

    public static void trackLike(Object theme, int position, String page) {
        event("CSThemeLike", map -> theme(map, theme, position, page));
    }

    public static void trackWallpaperSet(Object theme, boolean first, String page, int position, boolean success, int type) {
        event("CSWallpaperSet", map -> {
            // The theme's fields go in first, then the wallpaper outcome fields are added to the
            // same map.
            theme(map, theme, position, page);
            map.put("first", first);
            map.put("success", success);
            map.put("type", type);
        });
    }

    /**
     * As with trackThemeExposure, the caller supplies all of the properties.
     */
    public static void trackSetupFailReason(MapFiller filler) {
        event("CSSetupFailReason", filler);
    }

    public static void trackSetupResult(MapFiller filler) {
        event("CSSetupResult", filler);
    }

    public static void trackAdRequest(String page, String adId) {
        // page goes in as source and adId as ad_pos_id, matching the CSAdRequest event of
        // logAdRequest.
        ad("CSAdRequest", page, adId);
    }

    public static void trackAdClose(String page, String adId) {
        // Sends CSAdClosed, the same event as logAdClosed.
        ad("CSAdClosed", page, adId);
    }

    public static void trackAdClick(String source, int adType, int index, String adPosId, int page, String extra) {
        // Identical to logAdClick; both send CSAdClick.
        adAction("CSAdClick", source, adType, index, adPosId, page, extra);
    }

    public static void trackAdShow(String source, int adType, int index, String adPosId, int page, String extra) {
        adAction("CSAdShow", source, adType, index, adPosId, page, extra);
    }

    public static void trackAdResult(int adType, String source, String adId, String adPosId, int result) {
        // Uses the splash result field set under the name CSAdResult.
        adResult("CSAdResult", adType, source, adId, adPosId, result);
    }
}
