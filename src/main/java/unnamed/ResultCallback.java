/*
 * Receives a request's data through onSuccess, or a failure message through onFail.
 */
package unnamed;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFail(String msg);
}
