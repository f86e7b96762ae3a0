// Stand-in for Umeng analytics' AnalyticsConfig (analytics service, not served by the registry).
// getChannel reads the UMENG_CHANNEL meta-data of the app's manifest, as the SDK does.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            // no manifest entry: no channel
        }
        return null;
    }
}
