package unnamed;

/**
 * The callbacks the callers of a request hand it.
 */
public final class NetRequest {

    private NetRequest() {
    }

    public interface IResponse<T> extends NetResponse.SuccessListener<T> {
    }

    public interface IResponseError extends NetResponse.ErrorListener {
    }
}
