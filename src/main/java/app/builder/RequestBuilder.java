/*
 * Turns a URL plus optional HttpHeaders into okhttp Request objects. buildGetRequest appends each
 * parameter as a query pair, and buildPostRequest packs the parameters into a FormBody. Both then
 * use addHeaders. Because HttpHeaders is a LinkedHashMap, parameters and headers keep the order in
 * which they were added.
 */
package app.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds okhttp requests: GET with the parameters in the query, POST with them as a url-encoded
 * form body (utf-8). Null headers or parameters are allowed.
 */
public class RequestBuilder {

    public static Request buildGetRequest(String url, HttpHeaders headers, HttpHeaders params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad url fails here
        // before any parameter is read.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        addHeaders(builder, headers);
        return builder.build();
    }

    public static Request buildPostRequest(String url, HttpHeaders headers, HttpHeaders params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty field, so {page=null} becomes "page=" in the
                // body.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        addHeaders(builder, headers);
        return builder.build();
    }

    static void addHeaders(Request.Builder builder, HttpHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Headers with null values are skipped. header() replaces any earlier value under
                // the same name.
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
    }
}
