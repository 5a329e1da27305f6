package unnamed;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * What a BaseNetRequest is built from. The method defaults to Volley's "POST when there is a body,
 * else GET".
 */
public class BaseRequestBuilder {
    public final Context context;
    public String url;
    public int method = Request.Method.DEPRECATED_GET_OR_POST;
    public JSONObject requestData;
    public NetResponse.ErrorListener errorListener;

    public BaseRequestBuilder(Context context) {
        this.context = context;
    }
}
