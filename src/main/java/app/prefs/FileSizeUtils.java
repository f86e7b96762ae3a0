package app.prefs;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;
import app.util.StringUtils2;

/**
 * Sizes of cached files on disk.
 */
public class FileSizeUtils {

	/** The length of a file, or the total length of all files below a folder; 0 when it is missing. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** A size for display, such as "1.50MB". */
	public static String formatSize(long size) {
		return StringUtils2.formatFileSize(size, true);
	}

	/** Deletes what lies in the app's internal and external cache folders; the folders stay. */
	public static void clearCache(Context context) {
		FileUtils.deleteFolderContents(context.getCacheDir().getPath());
		File external = context.getExternalCacheDir();
		if (external != null) {
			FileUtils.deleteFolderContents(external.getPath());
		}
	}
}
