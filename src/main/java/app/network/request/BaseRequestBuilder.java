/*
 * Holds request fields shared by fluent builders. The self-typed T parameter lets setUrl return
 * the concrete subclass, so chained calls keep that subclass's setters.
 */
package app.network.request;

import java.util.Map;

public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {

    public String url;
    public Object tag;
    public Map<String, String> params;
    public Map<String, String> headers;
    public int method;

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }
}
