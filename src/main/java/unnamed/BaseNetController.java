package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Base of the network controllers: a request's url is the controller's host, service name and path;
 * the requests run on one queue and destroy cancels those made with this controller's context.
 */
public abstract class BaseNetController {
    private static RequestQueue requestQueue;

    protected final Context mContext;

    public BaseNetController(Context context) {
        this.mContext = context;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // one queue for the SDKs' requests (BaseNetRequest, RequestHelper), none of them cached
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public String getUrl(String path) {
        return getHost() + "/" + getFunName() + path;
    }

    public void destroy() {
        getRequestQueue(mContext).cancelAll(mContext);
    }

    public abstract String getHost();

    public abstract String getFunName();
}
