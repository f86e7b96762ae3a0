package app.prefs;

import java.io.File;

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
}
