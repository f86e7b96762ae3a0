/*
 * Gets an EPUB's embedded cover bytes through CBook and decodes them into a 240 x 320 bitmap. It
 * returns null when no bytes are held or when decoding or scaling runs out of memory.
 */
package com.zenvivel.bookreader.cover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvetor.CBook.CBook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("DefaultLocale")
public class EpubCoverLoader {
	/**
	 * Static and shared by every call; it is replaced only when the path or extension marks EPUB.
	 */
	static byte cahedCover[] = null;

	public static Bitmap loadCover(String filePath, String filePathExt) {
		Bitmap bm = null;
		InputStream is = null;
		try {

			if (filePath.toLowerCase().endsWith(".epub")
					|| "epub".equals(filePathExt)) {
				cahedCover = CBook.getBookCover(filePath, filePathExt);
			}

			if (cahedCover == null || cahedCover.length == 0) {
				return bm;
			}

			is = new ByteArrayInputStream(cahedCover);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel, half of the ARGB_8888 default.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap bmOriginal = BitmapFactory.decodeStream(is, null, opts);
			if (bmOriginal != null) {
				bm = Bitmap.createScaledBitmap(bmOriginal, 240, 320, false);
				// createScaledBitmap can return the same bitmap when no scaling is needed, so the
				// original is recycled only when it differs.
				if (bm != bmOriginal) {
					bmOriginal.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bm;
	}
}
