/*
 * Tracks whether the TTS reading plugin is installed: its native library, a JSON meta file with a
 * version, and a directory of voice data files. checkTTSLibIsNeedDownload combines these checks
 * from cheapest to strongest. It also has a side effect: when an old external lib directory
 * exists, it is renamed to CloudTools.TTS_LIB_PATH before the voice files are checked. copyTTSLib
 * relies on that check, so it can trigger the rename and recopies whenever voice data is missing,
 * even if the library is present. The download dialog sends the user to DocinPluginActivity, and
 * the object is a single eagerly created instance.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.IOException;

/**
 * TTS语音朗读插件
 * 
 */
public class TTSPlugin {
	public static String version = "1.0";
	private static TTSPlugin plugin = new TTSPlugin();

	private TTSPlugin() {
	}

	public static TTSPlugin getInstance() {
		return plugin;
	}

	/**
	 * tts lib文件是否存在
	 */
	public boolean checkTTSSoExists() {
		File pluginSoFile = new File(PluginPaths.getTtsSoPath());

		if (!pluginSoFile.exists()) {
			MM.sysout("ttsplugin", "pluginSoFile not exists");
			return false;
		}

		return true;
	}

	/**
	 * tts插件是否要更新下载
	 */
	public boolean checkTTSLibIsNeedDownload() {
		// Returns true at the first failing check: meta missing, version mismatch, library
		// missing, or voice data incomplete.
		File pluginMeta = new File(PluginPaths.getTtsMetaPath());

		if (!pluginMeta.exists()) {
			MM.sysout("ttsplugin", "pluginMeta not exists");
			return true;
		}

		String nativeVersion = PluginPaths.readVersionFromMeta(PluginPaths.getTtsMetaPath());
		MM.sysout("ttsplugin", "nativeVersion: " + nativeVersion);
		if (!version.equals(nativeVersion)) {
			MM.sysout("ttsplugin", "pluginMeta version not equal");
			return true;
		}

		File pluginSoFile = new File(PluginPaths.getTtsSoPath());
		if (!pluginSoFile.exists()) {
			MM.sysout("ttsplugin", "pluginSoFile not exists");
			return true;
		}

		// 外部旧的lib目录改名为新的资源目录
		File ttsResDir = new File(CloudTools.TTS_LIB_PATH);
		File ttsResOldDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/lib");

		// The result of renameTo is not checked. If the move does not happen, the resource check
		// below fails on the new directory and a download is requested.
		if (ttsResOldDir.exists()) {
			ttsResOldDir.renameTo(ttsResDir);
		}

		// 判断tts lib目录下面的资源文件是否存在
		if (!this.checkTTSLibs(ttsResDir)) {
			MM.sysout("ttsplugin", "ttsRes not exists");
			return true;
		}

		return false;
	}

	/**
	 * 显示tts插件下载dialog
	 * 
	 * @param mContext
	 */
	public void showDownloadPluginDialog(final Context mContext) {
		final AlertDialog builder = new AlertDialog.Builder(mContext).create();
		builder.show();
		// show() must come first, because AlertDialog sets up its own layout on first show, which
		// would replace content set earlier.
		builder.getWindow().setContentView(R.layout.nsf_fragment_folder_rename);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_title)).setText("温馨提示");
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg)).setVisibility(View.VISIBLE);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg)).setText("朗读此文件需要安装语音朗读插件，是否去插件中心下载？");
		((EditText) builder.findViewById(R.id.nsf_fragment_folder_rename_name)).setVisibility(View.GONE);
		Button btnConfirm = ((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_ok));
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();

				// 跳转去下载页面
				Intent intent = new Intent(mContext, DocinPluginActivity.class);
				// The cast assumes mContext is an Activity.
				ActivityTools.startCustomActivityWithHold(intent, (Activity) mContext);
			}
		});
		Button btnCancle = ((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_cancle));
		btnCancle.setText("取消");
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	/**
	 * A zero-length file counts as missing, so empty leftovers from an interrupted copy are
	 * rejected.
	 */
	private boolean checkTTSLibIsExist(File ttsLibDir, String filename) {
		File file = new File(ttsLibDir, filename);
		return file.exists() && file.length() > 0;
	}

	/**
	 * Requires all ten listed voice and text data files, relative to the given directory, and
	 * returns false at the first one that is missing or empty.
	 */
	public boolean checkTTSLibs(File ttsLibDir) {
		String[] ttsLibs = { "cantonese/xiaowang.dat", "cantonese/xiaowei.dat", "english/Jack.dat",
				"english/Rose.dat", "mandarin/xiaoxu.dat", "mandarin/xiaoyan.dat", "Conv1.dat", "Conv2.dat",
				"EnText.dat", "Text.dat" };

		for (int i = 0; i < ttsLibs.length; i++) {
			if (!this.checkTTSLibIsExist(ttsLibDir, ttsLibs[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * tts拷贝插件文件
	 * 
	 * @param oldTTSLib
	 * @throws IOException
	 */
	public void copyTTSLib(File oldTTSLib) throws IOException {
		File pluginSoFile = new File(PluginPaths.getTtsSoPath());

		// Because the download check includes the voice data, a present library is still recopied
		// when any voice file is missing.
		if (pluginSoFile.exists() && pluginSoFile.length() > 0 && !checkTTSLibIsNeedDownload()) {
			// 已经存在不再重新拷贝
			MM.sysout("ttsplugin", "ttslib已经存在无需拷贝");
			return;
		}

		// 拷贝到内部目录
		PluginPaths.copyFileFromPath(oldTTSLib.getAbsolutePath(), PluginPaths.getTtsSoPath());

		// 同时更新版本号
		String pluginMeta = "{\"version\":\"" + version + "\"}";
		MM.sysout("ttsplugin", "pluginMeta: " + pluginMeta);
		// The version meta is written only after the library copy succeeds. An IOException from
		// the copy leaves the old meta, or none, in place.
		PluginPaths.copyStreamToFile(PluginPaths.getTtsMetaPath(), new java.io.ByteArrayInputStream(pluginMeta.getBytes()));
	}
}
