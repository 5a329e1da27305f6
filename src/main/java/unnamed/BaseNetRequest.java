/*
 * Sends a JSON request through the shared Volley queue and unwraps the server's {code, msg, data}
 * envelope. request() builds the header JSON once via transformHeader, picks requestData or else
 * requestArray as the body, and creates an anonymous JsonRequest. Its parseNetworkResponse checks
 * the envelope, and its parseNetworkError turns a non-empty error body into the error message.
 * Success hands the data object to responseListener and failure hands a VolleyError to
 * responseErrorListener; either listener may be null, and then that outcome is dropped. The fields
 * are public, so they can be set after construction as long as that happens before request().
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;
import com.obraren.sceneadsdk.base.services.IUserService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request to the maker's servers. The reply is {"code","msg","data"}: code 0 hands data to
 * responseListener, any other code (or an HTTP error) hands the message to responseErrorListener.
 * The header (transformHeader) goes in the "phead" HTTP header.
 */
public class BaseNetRequest {
    private static final String TAG = "BaseNetRequest";

    protected final Context context;
    protected final int method;
    public String url;
    public JSONObject requestData;
    /**
     * Used as the body only when requestData is null; the constructor leaves it null.
     */
    public JSONArray requestArray;
    /**
     * The constructor does not fill this from the builder; assign it directly before calling
     * request().
     */
    public NetResponse.SuccessListener<JSONObject> responseListener;
    public NetResponse.ErrorListener responseErrorListener;

    public BaseNetRequest(BaseRequestBuilder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.method = builder.method;
        this.requestData = builder.requestData;
        this.responseErrorListener = builder.errorListener;
    }

    /** The header: app package, platform and the signed-in user's id once there is one. */
    public String transformHeader(boolean encrypted) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("pkgName", context.getPackageName());
        header.put("platform", "android");
        try {
            // An IllegalStateException from the lookup is taken to mean there is no sign-in
            // service. A null user just leaves userId out, giving for example
            // {"pkgName":"...","platform":"android"}.
            WxUserLoginResult user = ServiceLocator.getService(IUserService.class).getWxUserInfo();
            if (user != null) {
                header.put("userId", user.getUserId());
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "no sign-in service");
        }
        return header.toString();
    }

    public void request() {
        // If the header cannot be built, header stays null and the request goes out with no extra
        // headers instead of being abandoned.
        String header = null;
        try {
            header = transformHeader(false);
        } catch (JSONException e) {
            Log.e(TAG, "header", e);
        }
        final Map<String, String> headers = header == null
                ? Collections.<String, String>emptyMap() : Collections.singletonMap("phead", header);
        // requestData wins over requestArray. With neither, the body is null, so a request left on
        // the builder's default method goes as a GET.
        String body = requestData != null ? requestData.toString()
                : requestArray != null ? requestArray.toString() : null;

        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(method, url, body,
                response -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                },
                error -> {
                    if (responseErrorListener != null) {
                        responseErrorListener.onErrorResponse(error);
                    }
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The envelope is decoded as UTF-8 whatever charset the response declares; a
                    // body that is not a JSON object becomes a ParseError.
                    JSONObject reply = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
                    // A missing code reads as -1, so only an explicit 0 counts as success. For
                    // example {"code":1,"msg":"x"} yields a VolleyError whose message is "x".
                    if (reply.optInt("code", -1) != 0) {
                        return Response.error(new VolleyError(reply.optString("msg")));
                    }
                    // If data is absent or not an object, the listener receives null. The null
                    // cache entry matches setShouldCache(false).
                    return Response.success(reply.optJSONObject("data"), null);
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // an HTTP error: its body says why
                if (error.networkResponse != null && error.networkResponse.data != null
                        && error.networkResponse.data.length > 0) {
                    // The new error's message is the raw body; the original status and
                    // networkResponse are not carried over.
                    return new VolleyError(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                }
                return error;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Returns the map built before the request was created, so the header reflects the
                // user at request() time, not at send time.
                return headers;
            }
        };
        request.setShouldCache(false);
        // Tagging with the context lets the queue's cancelAll cancel every request of this context
        // together.
        request.setTag(context);
        BaseNetController.getRequestQueue(context).add(request);
    }
}
