/*
 * Calls a ResultCallback's success or failure method, and does nothing when the callback is null.
 */
package unnamed;

/**
 * 回调分发: 回调为空时忽略
 */
public class CallbackDispatcher {

    public static <T> void success(ResultCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public static void fail(ResultCallback<?> callback, String msg) {
        if (callback != null) {
            callback.onFail(msg);
        }
    }
}
