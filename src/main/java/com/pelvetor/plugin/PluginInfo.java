/*
 * Plain holder of one plugin APK's path, app name, version name and package metadata.
 */
package com.pelvetor.plugin;

import android.content.pm.PackageInfo;

/**
 * 描述：插件信息
 * <p>
 */
public class PluginInfo {
	public String apkPath;
	public String appName;
	public String versionName;
	public PackageInfo packageInfo;
}
