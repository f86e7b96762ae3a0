// Stand-in for the plug-in framework's DLPluginManager (com.ryg.dynamicload: a host that runs the activities
// of an APK that is not installed, not served by the registry). It reads a plug-in's package, but it cannot
// run plug-in code: starting a plug-in answers START_RESULT_NO_CLASS and starts nothing.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ryg.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;

    private static DLPluginManager instance;

    private final Context context;
    private final Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    public PackageInfo loadApk(String dexPath) {
        PackageInfo info = DLUtils.getPackageInfo(context, dexPath);
        if (info != null) {
            packages.put(info.packageName, info);
        }
        return info;
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        return packages.containsKey(intent.getPluginPackage()) ? START_RESULT_NO_CLASS : START_RESULT_NO_PKG;
    }
}
