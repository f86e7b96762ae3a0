// Stand-in for GrowingIO's entry point (analytics service, not served by the registry): starts nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {
    public static void startWithConfiguration(Application application, Configuration configuration) {}
}
