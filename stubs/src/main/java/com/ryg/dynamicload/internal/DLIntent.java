// Stand-in for the plug-in framework's DLIntent (com.ryg.dynamicload, not served by the registry): an intent
// naming the plug-in package to start.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String pluginPackage;

    public DLIntent(String pluginPackage) {
        this.pluginPackage = pluginPackage;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }
}
