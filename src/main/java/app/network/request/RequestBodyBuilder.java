/*
 * Fluent builder for a request that carries a string body with a media type. build passes its own
 * and inherited fields to RequestImpl to produce a Request2.
 */
package app.network.request;

import httprequest.Request2;
import httprequest.RequestImpl;

import okhttp3.MediaType;

public class RequestBodyBuilder extends BaseRequestBuilder<RequestBodyBuilder> {

    public String content;
    public MediaType mediaType;

    public RequestBodyBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public RequestBodyBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public Request2 build() {
        // Any field never set is passed through as it stands: null for references, or 0 for
        // method.
        return new RequestImpl(url, tag, headers, params, content, mediaType, method).build();
    }
}
