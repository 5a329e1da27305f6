package unnamed;

import com.android.volley.VolleyError;

/**
 * 网络请求回调
 */
public class Http {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
