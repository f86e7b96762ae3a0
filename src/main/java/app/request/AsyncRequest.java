/*
 * Holds a request's callback plus an optional response type and tag, both null until set.
 */
package app.request;

public class AsyncRequest {
    public Class<?> responseType = null;
    public ResultCallback callback;
    public String tag = null;

    /**
     * 构造器
     * @param callback
     */
    public AsyncRequest(ResultCallback callback) {
        this.callback = callback;
    }
}
