// Stand-in for GrowingIO's Configuration (analytics service, not served by the registry).
package com.growingio.android.sdk.collection;

public class Configuration {
    private String channel;

    public Configuration useID() {
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
