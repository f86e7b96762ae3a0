/*
 * Decides whether the text-to-speech plugin and its voice data need downloading, and offers a
 * dialog that sends the user to the plugin screen. needsDownload first checks the plugin's meta
 * version and native library. It then moves legacy resource folders from the Docin directory on
 * external storage into CloudSettings.libDir. Finally it requires ten resource files there, each
 * existing with a non-zero length.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;

import app.cloud.CloudSettings;

import app.common.util.ActivityTransition;

import java.io.File;
import java.io.IOException;

import util.Logger2;

public class TtsResourceChecker {

	public static String VERSION = "1.0";

	public static TtsResourceChecker sInstance;

	public static TtsResourceChecker getInstance() {
		if (sInstance == null) {
			synchronized (TtsResourceChecker.class) {
				if (sInstance == null) {
					sInstance = new TtsResourceChecker();
				}
			}
		}
		return sInstance;
	}
	
	public final boolean isResourceValid(File fileRoot, String filePath) {
		File file = new File(fileRoot, filePath);
		if (!file.exists() || file.length() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the plugin is unusable: the meta file is missing or empty, its version
	 * differs from VERSION, or the .so file is missing or empty; false means all three checks
	 * passed.
	 */
	public boolean isTtsPluginValid() {
		File localPluginMetaFile = new File(PluginFileUtils.getTtsMetaPath());
		Logger2.log("filelength", "ttspluginMeta length: " + localPluginMetaFile.length());
		if (!localPluginMetaFile.exists() || localPluginMetaFile.length() <= 0) {
			Logger2.log("ttsplugin", "pluginMeta not exists");
			return true;
		}
		// Example: a meta file with version "1.0" matches VERSION and passes; any other value
		// fails, including the "" returned for an unreadable file.
		String nativeVersion = PluginFileUtils.readPluginVersion(PluginFileUtils.getTtsMetaPath());
		Logger2.log("ttsplugin","nativeVersion: " + nativeVersion);
		if(!VERSION.equals(nativeVersion)){
			Logger2.log("ttsplugin", "pluginMeta version not equal");
			return true;
		}
		File localPluginSoFile = new File(PluginFileUtils.getTtsSoPath());
		Logger2.log("filelength", "ttspluginSoFile length: " + localPluginSoFile.length());
		if (!localPluginSoFile.exists() || localPluginSoFile.length() <= 0) {
			Logger2.log("ttsplugin", "pluginSoFile not exists");
			return true;
		}
		return false;
	}
	
	public boolean isTtsResourcesValid(File resourcesRoot) {
		// Only existence is checked for the root, while each listed file must exist and have a
		// non-zero length.
		if (!resourcesRoot.exists()) {
			return false;
		}
		String[] requiredFiles = new String[] {
			"cantonese/xiaowang.dat",
			"cantonese/xiaowei.dat",
			"english/Jack.dat",
			"english/Rose.dat",
			"mandarin/xiaoxu.dat",
			"mandarin/xiaoyan.dat",
			"Conv1.dat",
			"Conv2.dat",
			"EnText.dat",
			"Text.dat",
		};
		for (String filePath : requiredFiles) {
			if (!isResourceValid(resourcesRoot, filePath)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean needsDownload() {
		/////////////检查插件的有效性
		boolean isNotValid = isTtsPluginValid();
		if (isNotValid) {
			return true;
		}
		
		////////////检查资源的有效性
		File sdcardLibDir = new File(CloudSettings.libDir);
		
		File hiddenSdcardLibDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/lib");
		File hiddenSdcardHiddenLibDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/.lib");
		// A legacy lib folder is first renamed to .lib, so the copy below handles both legacy
		// names.
		if (hiddenSdcardLibDir.exists()) {
			Logger2.log("tcgwltts", "docin目录lib存在.");
			hiddenSdcardLibDir.renameTo(hiddenSdcardHiddenLibDir);
		}
		
		if (hiddenSdcardHiddenLibDir.exists()) {
			Logger2.log("tcgwltts", "docin目录下.lib存在.");
			try {
				// The hidden folder is deleted in finally, so it is removed even when the copy
				// throws.
				PluginFileUtils.copyDirectory(hiddenSdcardHiddenLibDir.getAbsolutePath(), sdcardLibDir.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				PluginFileUtils.deleteRecursively(hiddenSdcardHiddenLibDir);
			}
		}
		boolean isResourceNotValid = !isTtsResourcesValid(sdcardLibDir);
		if (isResourceNotValid) {
			Logger2.log("ttsplugin", "ttsRes not exists");
			//需要下载资源
			return true;
		}
		//不需要下载TTS资源
		return false;
	}
	
	/**
	 * context must be an Activity, because the confirm handler casts it to one.
	 */
	public void showDownloadDialog(final Context context) {
		DocinIOSAlertDialog.Builder builder = new DocinIOSAlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("朗读功能需要安装语音朗读插件，是否去插件中心下载？");
		builder.setCancelText("取消");
		builder.setConfirmText("确定");
		
		// Confirm dismisses the dialog and opens the plugin activity with TTSPLUGIN_DOWNLOAD_START
		// set; cancel only dismisses it.
		builder.setDialogListener(new DocinIOSAlertDialog.DialogListener() {
			@Override
			public void onConfirmClick(DocinIOSAlertDialog dialog) {
				dialog.dismiss();
				Intent pluginIntent = new Intent(context, DocinPluginActivity.class);
				pluginIntent.putExtra("TTSPLUGIN_DOWNLOAD_START", true);
				ActivityTransition.startActivityAnimated(pluginIntent, (Activity)context);
			}
			
			@Override
			public void onCancelClick(DocinIOSAlertDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
