/*
 * Caches page images as PNG files in one folder under the storage path returned by MM, with each
 * file named by the caller. initCacheDirs empties that folder or creates it. savePDFCache writes
 * an image, and getPDFCache decodes it back at reduced colour depth. Every method builds its path
 * from getPDFCachePath. All members are static, and the singleton carries no state.
 */
package com.pelvetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapStorer {
	private static BitmapStorer instance = null;

	private BitmapStorer() {
	}

	public static BitmapStorer getInastance() {
		if (instance == null) {
			instance = new BitmapStorer();
		}

		return instance;
	}

	public static void initCacheDirs() {
		File pdfcache = new File(getPDFCachePath());
		if (pdfcache.exists()) {
			// Deletes only the folder's direct entries. A subfolder that still has files in it is
			// not removed.
			for (File delFile : pdfcache.listFiles()) {
				delFile.delete();
			}
		} else {
			pdfcache.mkdirs();
		}
	}

	public static String getPDFCachePath() {
		return MM.getSDPath() + "/DocIn/.PDFCache";
	}

	public static boolean isPDFCacheExists(String fileName) {
		File file = new File(getPDFCachePath() + "/" + fileName);
		return file.exists();
	}

	/**
	 * save pdf cache
	 * 
	 * @params String fileName,Bitmap bmp
	 */
	public static boolean savePDFCache(String fileName, Bitmap bitmap) {
		boolean tag = true;
		// A recycled bitmap can no longer be compressed, so it is rejected along with null
		// arguments.
		if (fileName == null || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		// An existing file with the same name is overwritten, because the output stream truncates
		// it.
		File outFile = new File(getPDFCachePath() + "/" + fileName);
		try {
			outFile.createNewFile();
			FileOutputStream fo = new FileOutputStream(outFile);
			try {
				// PNG is lossless, so the quality argument 0 is ignored and the cached page keeps
				// full detail.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, fo);
			} catch (Exception e) {
				return false;
			}
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
			tag = false;
		}
		return tag;
	}

	/**
	 * 删除pdfcache
	 * 
	 * @param fileName
	 */
	public static void delePDFCache(String fileName) {
		File outFile = new File(getPDFCachePath() + "/" + fileName);
		if (outFile.exists())
			outFile.delete();
	}

	/**
	 * get PDFCache
	 * 
	 * @param fileName
	 * @return Bitmap
	 */
	public static Bitmap getPDFCache(String fileName) {
		Bitmap bm = null;
		File inFile = new File(getPDFCachePath() + "/" + fileName);
		/* 先判断被访问的文件是否存在, 否则返回空 */
		if (isPDFCacheExists(fileName)) {
			/* 取得文件输入流 */
			try {
				FileInputStream is = new FileInputStream(inFile);
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				// RGB_565 takes two bytes per pixel instead of four, which halves memory but drops
				// alpha and some colour depth.
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				// If the file is not a decodable image, decodeStream returns null, and the caller
				// sees the same result as a missing cache.
				bm = BitmapFactory.decodeStream(is, null, mOptions);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

}
