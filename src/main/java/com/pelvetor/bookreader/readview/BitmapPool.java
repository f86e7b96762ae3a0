/*
 * Hands out RGB_565 bitmaps as wide as the screen rect from LayoutConfig, allocating a new one on
 * every obtain call, and recycles bitmaps only on the main thread. One shared instance comes from
 * getInstance. clearPool recycles whatever the pool list holds, empties the list and asks the VM
 * to collect garbage.
 */
package com.pelvetor.bookreader.readview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pelvetor.bookreader.book.LayoutConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class BitmapPool {

	private LinkedList<Bitmap> pool = new LinkedList<Bitmap>();
	private static BitmapPool instance;

	/**
	 * Both branches build a bitmap of screen width by the requested height; the first only rereads
	 * the height from LayoutConfig when the two are equal.
	 */
	public synchronized Bitmap obtainBitmap(int height) {
		Logger.log("***" + height);
		Logger.log("***" + pool.size());
		Bitmap bitmap = null;
		if (height == LayoutConfig.getInstance().getScreenRect().height()) {
			bitmap = Bitmap.createBitmap(LayoutConfig.getInstance()
					.getScreenRect().width(), LayoutConfig.getInstance()
					.getScreenRect().height(), Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(LayoutConfig.getInstance()
					.getScreenRect().width(), height, Bitmap.Config.RGB_565);
		}
		bitmap.prepareToDraw();
		return bitmap;
	}

	public synchronized Bitmap obtainScreenBitmap() {

		Bitmap bitmap = Bitmap.createBitmap(LayoutConfig.getInstance()
				.getScreenRect().width(), LayoutConfig.getInstance()
				.getScreenRect().height(), Bitmap.Config.RGB_565);

		bitmap.prepareToDraw();

		return bitmap;
	}

	// 只在主线程回收
	public synchronized void recycleBitmap(final Bitmap bitmap) {

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

			if (bitmap != null && !bitmap.isRecycled()) {

				bitmap.recycle();
			}

		} else {
			// Off the main thread the recycle is posted to the first activity's UI thread, so it
			// runs later and repeats the null and recycled check there.
			DocinApplication.getInstance()
					.getFirstActivity()
					.runOnUiThread(new Runnable() {

						public void run() {

							if (bitmap != null && !bitmap.isRecycled())
								bitmap.recycle();
						}
					});
		}

	}

	public void clearPool() {

		// Each live bitmap goes through recycleBitmap, so on a worker thread the recycling is
		// deferred while the list is cleared at once.
		for (Bitmap bmp : pool) {

			if (bmp != null && !bmp.isRecycled()) {

				recycleBitmap(bmp);
			}
		}
		pool.clear();
		System.gc();
	}

	public static BitmapPool getInstance() {

		// Created lazily on the first call.
		if (instance == null) {

			instance = new BitmapPool();
		}

		return instance;
	}

}
