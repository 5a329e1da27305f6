package unnamed;

/**
 * Turns a request's data into its result.
 */
public interface ResponseParser<T, R> {
    T onResponse(R data);
}
