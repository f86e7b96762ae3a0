/*
 * Wraps bitmap allocation and release for the reader pages behind one shared instance. Both create
 * methods size the bitmap to the screen width and use RGB_565, then call prepareToDraw before
 * returning it. Recycling always happens on the main thread: calls from other threads are posted
 * to the first activity's UI thread.
 */
package app.reader.page;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.reader.data.AppDisplayHelper;
import util.Logger2;

/**
 * 封装bitmap资源申请与释放
 */
@SuppressLint("NewApi")
public class BitmapRecycler {
	public static BitmapRecycler instance;

	/**
	 * Creates the instance lazily on the first call and returns that same object on later calls.
	 */
	public static BitmapRecycler getInstance() {
		if (instance == null) {
			instance = new BitmapRecycler();
		}
		return instance;
	}

	/**
	 * 释放bitmap资源
	 * 回收前检查是否已经空 或 回收 
	 * 若不在主线程 重定位到主线程回收
	 */
	public synchronized void recycle(final Bitmap target) {
		// When called on the main thread, the check and recycle run at once. Otherwise the same
		// check runs later inside the posted Runnable, so a bitmap recycled in the meantime is
		// skipped.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (target != null && !target.isRecycled()) {
				target.recycle();
			}
		} else {
			DocinApplication.getInstance().getFirstActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (target != null && !target.isRecycled()) {
								target.recycle();
							}
						}
					});
		}
	}

	public void release() {
	}

	/**
	 * 基于窗口大小创建全图bitmap
	 * @return 创建好的bitmap对象
	 */
	public synchronized Bitmap createFullBitmap() {
		// RGB_565 takes 2 bytes per pixel, so a 1080x1920 screen gives 1080*1920*2 = 4,147,200
		// bytes.
		Bitmap bitmap = Bitmap.createBitmap(AppDisplayHelper.getInstance().getScreenRect().width(),
				AppDisplayHelper.getInstance().getScreenRect().height(), Bitmap.Config.RGB_565);
		bitmap.prepareToDraw();
		return bitmap;
	}

	/**
	 * 创建指定高度的bitmap
	 * 高度等于屏幕高度时创建全屏bitmap 否则创建屏幕宽度、指定高度的bitmap
	 * @param height 指定高度
	 * @return 创建好的bitmap对象
	 */
	public synchronized Bitmap createBitmapOfHeight(int height) {
		Logger2.e("height=" + height);
		Bitmap bitmap;
		// A height equal to the screen height gives the same bitmap as createFullBitmap. Any other
		// height keeps the screen width, for example 1080x500.
		if (height == AppDisplayHelper.getInstance().getScreenRect().height()) {
			bitmap = Bitmap.createBitmap(AppDisplayHelper.getInstance().getScreenRect().width(),
					AppDisplayHelper.getInstance().getScreenRect().height(), Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(AppDisplayHelper.getInstance().getScreenRect().width(),
					height, Bitmap.Config.RGB_565);
		}
		bitmap.prepareToDraw();
		return bitmap;
	}
}
