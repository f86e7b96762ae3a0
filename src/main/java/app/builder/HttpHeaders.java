package app.builder;

import java.util.LinkedHashMap;

/**
 * Ordered name/value pairs used both as request headers and as form parameters.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {

    public HttpHeaders add(String name, String value) {
        put(name, value);
        return this;
    }
}
