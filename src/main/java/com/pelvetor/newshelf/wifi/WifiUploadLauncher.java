/*
 * Starts the WiFi upload plugin and relays the plugin's callbacks to two optional listeners. It
 * first installs a DocinHostInterface whose methods post work to the UI thread and call
 * refreshListener or progressListener. It then extracts the plugin apk from assets, checks that
 * the file exists and is non-empty, loads it through DLPluginManager, and starts its activity. Set
 * the listeners before launching so that callbacks from the plugin reach them.
 */
package com.pelvetor.newshelf.wifi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.LocalFileScanner;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.newshelf.data.ShelfFileCache;
import com.pelvetor.plugin.PluginInfo;
import com.pelvetor.plugin.common.DocinHostInterface;
import com.pelvetor.plugin.common.DocinHostInterfaceManager;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.util.ArrayList;

public class WifiUploadLauncher {
	public interface WifiProgressListener {
		public void onProgress(int progress);
	}
	public interface WifiRefreshListener {
		public void onRefresh();
	}

	/**
	 * Either listener may stay null. Each callback checks for null before use.
	 */
	private WifiProgressListener progressListener;
	private WifiRefreshListener refreshListener;

	public void setProgressListener(WifiProgressListener listener) {
		this.progressListener = listener;
	}

	public void setRefreshListener(WifiRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void launchWifiUpload(Activity context) {
		// Installed before the plugin loads, so the plugin's calls reach the listeners below.
		DocinHostInterfaceManager.getInstance().setHostInterface(
				new DocinHostInterface() {

					@Override
					public void refreshWifiFontView(final Context context) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (refreshListener != null) {
									refreshListener.onRefresh();
								}
							}
						});
					}

					@Override
					public void refreshBookShelf(final Context context) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Importing runs on the UI thread. The listener receives the count
								// of imported books, for example onProgress(3) for three files. A
								// null or empty list reports nothing.
								ArrayList<String> booklist = LocalFileScanner.importLocalBooks(context);
								if (booklist != null && booklist.size() != 0) {
									if (progressListener != null) {
										progressListener.onProgress(booklist.size());
									}
								}
							}
						});
					}
				});
		// Copies the bundled asset plugin/wifiupload-plugin.apk into CloudSettings.pluginDir. An
		// empty path means the copy gave no usable file.
		String pluginPath = ShelfFileCache.extractAsset(context, CloudSettings.pluginDir, "wifiupload-plugin.apk", "plugin/" + "wifiupload-plugin.apk");
		if (TextUtils.isEmpty(pluginPath)) {
			ToastUtils2.showToast(context, "WiFi传输暂不可用");
		} else {
			File file = new File(pluginPath);
			// A missing or zero-length file shows the same unavailable toast as a failed
			// extraction.
			if ((file == null) || !file.exists() || file.length() <= 0) {
				ToastUtils2.showToast(context, "WiFi传输暂不可用");
			} else {

				final PluginInfo plugin = new PluginInfo();
				// appName holds the apk path. versionName and apkPath take the first declared
				// activity and service class names, and only when the apk declares any.
				plugin.appName = pluginPath;
				plugin.packageInfo = DLUtils.getPackageInfo(context, plugin.appName);
				if (plugin.packageInfo.activities != null && plugin.packageInfo.activities.length > 0) {
					plugin.versionName = plugin.packageInfo.activities[0].name;
				}
				if (plugin.packageInfo.services != null && plugin.packageInfo.services.length > 0) {
					plugin.apkPath = plugin.packageInfo.services[0].name;
				}
				DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);
				// The apk must be loaded before startPluginActivity. The DLIntent carries only the
				// package name read from the apk.
				dlPluginManager.loadApk(plugin.appName);
				DLIntent intent = new DLIntent(plugin.packageInfo.packageName);
				dlPluginManager.startPluginActivity(context, intent);
			}
		}
	}
}
