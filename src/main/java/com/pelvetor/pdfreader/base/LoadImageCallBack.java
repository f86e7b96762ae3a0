/*
 * Receives loader notifications: each finished tile bitmap, preview images, an emptied queue, low
 * memory.
 */
package com.pelvetor.pdfreader.base;

import android.graphics.Bitmap;

public interface LoadImageCallBack{
	public void onloadImageFinish(Bitmap tiles);
	public void onloadPreViewImageFinish(int pageNum,int zoomRate,Bitmap preViewImage);
	public void onloadAllImageFinish();
	public void onMemoryLow();
}
