package com.pelvetor.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.io.File;

import app.util.AppUtils;
import util.ToastUtil;

/**
 * Hands a shelf book the app does not read itself to another installed app.
 */
public class OpenByOtherAppUtil {

	/** Opens the book's file with an app that handles mimeType, or says that none is installed. */
	public static void openWithApp(Context context, BookMetaInfo book, String mimeType) {
		Intent intent = AppUtils.createFileIntent(context, book.resolveLocalPath(), mimeType, Intent.ACTION_VIEW);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			ToastUtil.show("目前没有找到支持打开该格式文档的应用");
		}
	}

	/** The MIME type for the extension, or any type when it is unknown. */
	public static String getMimeType(File file, String extension) {
		String ext = extension;
		if (TextUtils.isEmpty(ext) && file != null) {
			String name = file.getName();
			ext = name.substring(name.lastIndexOf('.') + 1);
		}
		String type = TextUtils.isEmpty(ext) ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return type == null ? "*/*" : type;
	}
}
