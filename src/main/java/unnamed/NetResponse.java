package unnamed;

import com.android.volley.VolleyError;

/**
 * The listeners of a network request's result.
 */
public final class NetResponse {

    private NetResponse() {
    }

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
