/*
 * Tracks whether the PDF native library is installed and at the expected version, offers the
 * plugin download screen, and copies a supplied library into place. State lives on disk: a library
 * file and a JSON meta file holding a version, both found through PluginPaths. Installation counts
 * as current only when the meta exists, its version equals the static version, and the library
 * file exists. copyPdfLib writes the library first and the meta second, so a failed copy never
 * marks a version as installed.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.IOException;

/**
 * PDF插件
 * 
 */
public class PdfPlugin {
	public static String version = "1.0";
	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static PdfPlugin plugin = new PdfPlugin();

	private PdfPlugin() {
	}

	public static PdfPlugin getInstance() {
		return plugin;
	}

	/**
	 * pdf lib文件是否存在
	 */
	public boolean checkPdfSoExists() {
		File pluginSoFile = new File(PluginPaths.getPdfSoPath());

		if (!pluginSoFile.exists()) {
			MM.sysout("pdfplugin", "pluginSoFile not exists");
			return false;
		}

		return true;
	}

	/**
	 * pdf插件是否要更新下载
	 */
	public boolean checkPdfLibIsNeedDownload() {
		// Checks run from cheapest to strongest, and the first failing check returns true.
		File pluginMeta = new File(PluginPaths.getPdfMetaPath());

		if (!pluginMeta.exists()) {
			MM.sysout("pdfplugin", "pluginMeta not exists");
			return true;
		}

		String nativeVersion = PluginPaths.readVersionFromMeta(PluginPaths.getPdfMetaPath());
		MM.sysout("pdfplugin", "nativeVersion: " + nativeVersion);
		if (!version.equals(nativeVersion)) {
			MM.sysout("pdfplugin", "pluginMeta version not equal");
			return true;
		}

		File pluginSoFile = new File(PluginPaths.getPdfSoPath());
		if (!pluginSoFile.exists()) {
			MM.sysout("pdfplugin", "pluginSoFile not exists");
			return true;
		}

		return false;
	}

	/**
	 * 显示pdf插件下载dialog
	 * 
	 * @param mContext
	 */
	public void showDownloadPluginDialog(final Context mContext) {
		// setContentView is called after show(), because AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		final AlertDialog builder = new AlertDialog.Builder(mContext).create();
		builder.show();
		builder.getWindow().setContentView(R.layout.nsf_fragment_folder_rename);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_title)).setText("温馨提示");
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg)).setVisibility(View.VISIBLE);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg)).setText("查看此文件需要安装PDF插件，是否去插件中心下载？");
		((EditText) builder.findViewById(R.id.nsf_fragment_folder_rename_name)).setVisibility(View.GONE);
		Button btnConfirm = ((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_ok));
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();

				// 跳转去下载页面
				Intent intent = new Intent(mContext, DocinPluginActivity.class);
				// mContext must be an Activity, or this cast throws.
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
	 * pdf拷贝插件文件
	 * 
	 * @param oldPdfLib
	 * @throws IOException
	 */
	public void copyPdfLib(File oldPdfLib) throws IOException {
		File pluginSoFile = new File(PluginPaths.getPdfSoPath());

		// Copying is skipped only when the library is non-empty and the version check passes. An
		// empty or outdated file is overwritten.
		if (pluginSoFile.exists() && pluginSoFile.length() > 0 && !checkPdfLibIsNeedDownload()) {
			// 已经存在不再重新拷贝
			MM.sysout("pdfplugin", "pdflib已经存在无需拷贝");
			return;
		}

		// 拷贝到内部目录
		PluginPaths.copyFileFromPath(oldPdfLib.getAbsolutePath(), PluginPaths.getPdfSoPath());

		// 同时更新版本号
		String pluginMeta = "{\"version\":\"" + version + "\"}";
		MM.sysout("pdfplugin", "pluginMeta: " + pluginMeta);
		// The meta is written last. If the copy above throws, no version is recorded and the next
		// check still asks for a download.
		PluginPaths.copyStreamToFile(PluginPaths.getPdfMetaPath(), new java.io.ByteArrayInputStream(pluginMeta.getBytes()));
	}
}
