// Stand-in for the Baidu app-search library's activity lifecycle hook (analytics service, not served by the
// registry): it follows the activities and reports nothing.
package com.baidu.appsearchlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class DocinActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
