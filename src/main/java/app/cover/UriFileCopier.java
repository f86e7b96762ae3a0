/*
 * Copies the content behind a Uri into the app's external "duplicates" folder under its display
 * name and returns that local File. A file of the same name already in the folder is reused.
 */
package app.cover;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pelvetor.reader.base.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.IoUtils;

public class UriFileCopier {

	public UriFileCopier() {
	}

	public static File getCachedFile(Uri uri) {
		Context context = BaseApplication.getContext();
		String directoryPath = context.getExternalFilesDir("duplicates")
				.getAbsolutePath();
		File directory = new File(directoryPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// getName strips any path parts from the display name, keeping the copy inside the folder.
		String filename = new File(getDisplayName(context, uri)).getName();

		File f = new File(directoryPath, filename);
		if (f.exists()) {
			return f;
		}

		ContentResolver contentResolver = context.getContentResolver();

		InputStream is = null;
		OutputStream os = null;
		try {
			is = contentResolver.openInputStream(uri);
			os = new FileOutputStream(f);
			copyStream(is, os);
		} catch (IOException e) {
			e.printStackTrace();
			// The output is closed and set to null before the partial file is deleted, and the
			// returned File then no longer exists.
			IoUtils.closeQuietly(os);
			os = null;
			f.delete();
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
		}

		return f;
	}

	public static String getDisplayName(Context context, Uri uri) {
		String filename = null;
		String scheme = uri.getScheme();
		// file URIs use their last path segment; others ask the provider for its DISPLAY_NAME
		// column.
		if (scheme.equals("file")) {
			filename = uri.getLastPathSegment();
		} else {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			try {
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				cursor.moveToFirst();
				filename = cursor.getString(nameIndex);
			} finally {
				cursor.close();
			}
		}
		return filename;
	}

	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		// Reads 1 MiB at a time until read returns -1, then closes both streams itself.
		int buffer_size = 1024 * 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count < 0) {
				break;
			}
			os.write(bytes, 0, count);
		}
		os.flush();
		is.close();
		os.close();
	}
}
