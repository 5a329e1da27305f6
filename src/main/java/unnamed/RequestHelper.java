/*
 * Sends one JSON request through Volley and unwraps the server's envelope. The Builder collects
 * the URL, body, listeners and method; build() wraps that same Builder in a Call, and request()
 * queues a JsonObjectRequest on BaseNetController's queue. Transport failures and envelope
 * failures both end in deliverError, and everything else goes to the success listener.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 广告SDK网络请求 (Volley). 服务器返回 {"code":0,"msg":"ok","data":{...}}: code 为 0 时把 data 交给 onSuccess,
 * 否则按失败交给 onError.
 */
public class RequestHelper {

    public static Builder requestBuilder(Context context) {
        // Keeps the application context so that a queued request holds no Activity.
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        private final Context context;
        private String url;
        private JSONObject params;
        private NetResponse.SuccessListener<JSONObject> successListener;
        private NetResponse.ErrorListener errorListener;
        /**
         * Stays POST unless method() changes it.
         */
        private int method = Request.Method.POST;

        Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(JSONObject params) {
            this.params = params;
            return this;
        }

        public Builder onSuccess(NetResponse.SuccessListener<JSONObject> listener) {
            this.successListener = listener;
            return this;
        }

        public Builder onError(NetResponse.ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Call build() {
            return new Call(this);
        }
    }

    public static class Call {
        private final Builder builder;

        /**
         * The Call keeps the Builder itself, so setters called after build() still affect
         * request().
         */
        Call(Builder builder) {
            this.builder = builder;
        }

        public void request() {
            final Builder b = builder;
            JsonObjectRequest request = new JsonObjectRequest(b.method, b.url, b.params, response -> {
                // A missing or non-numeric code reads as -1 and counts as a failure.
                if (response.optInt("code", -1) != 0) {
                    // A missing msg gives an empty error message.
                    deliverError(new VolleyError(response.optString("msg")));
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (b.successListener != null) {
                    // An absent or non-object data field reaches the listener as an empty
                    // JSONObject, never as null.
                    b.successListener.onResponse(data == null ? new JSONObject() : data);
                }
            }, this::deliverError);
            BaseNetController.getRequestQueue(b.context).add(request);
        }

        /**
         * With no error listener set, the failure is dropped.
         */
        private void deliverError(VolleyError error) {
            if (builder.errorListener != null) {
                builder.errorListener.onErrorResponse(error);
            }
        }
    }
}
