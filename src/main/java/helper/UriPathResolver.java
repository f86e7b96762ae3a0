package helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import app.cover.UriFileCopier;

/**
 * Turns a file:// or content:// Uri handed to the app into a local file path.
 */
public class UriPathResolver {

	/** The path of a storage-provider document or of a content row with a _data column, or null. */
	public static String resolvePath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.externalstorage.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			return null;
		}
		return queryDataColumn(context, uri);
	}

	/** Copies the content into the app cache and returns that copy's path, or null. */
	public static String resolvePathFallback(Context context, Uri uri) {
		File file = UriFileCopier.getCachedFile(uri);
		return file == null ? null : file.getAbsolutePath();
	}

	/** Before API 19 a content Uri of the media store carries its path in the _data column. */
	public static String resolveLegacyPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return queryDataColumn(context, uri);
	}

	private static String queryDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
