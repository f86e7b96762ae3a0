/*
 * Gets a MOBI file's embedded cover bytes through CBook and decodes them into a 240 x 320 RGB_565
 * bitmap. The result is null when no bytes are held or when memory runs out.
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
public class MobiCoverLoader {
	/**
	 * Static and kept between calls; it is reset only when the path or extension marks MOBI.
	 */
	static byte cahedCover[]=null;
	
	public static Bitmap loadCover(String filePath,String filePathExt) {
		Bitmap bm = null;
		InputStream is = null;
		try {
		
			if(filePath.toLowerCase().endsWith(".mobi") || "mobi".equals(filePathExt)){//如果是MOBI文件格式
				cahedCover= CBook.getBookCover(filePath,filePathExt);
			}
			
			if(cahedCover==null || cahedCover.length==0){//不支持的文档格式
				return bm;
			}
			
			is =  new ByteArrayInputStream(cahedCover);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap bmOriginal = BitmapFactory.decodeStream(is, null, opts);
			if (bmOriginal != null) {
				// Scaled without filtering to the cover size; the original is recycled only when a
				// new bitmap was made.
				bm = Bitmap.createScaledBitmap(bmOriginal, 240, 320, false);
				if (bm != bmOriginal) {
					bmOriginal.recycle();
				}
			}	
		} catch (OutOfMemoryError e) {
			// The method then returns whatever bm holds, which is null unless scaling had already
			// finished.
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
