/*
 * Keeps page bitmaps keyed by page index, guarding every read and write with a lock on the map so
 * a loader thread and the UI thread can share it. Entries outside a window, or all entries, are
 * recycled before removal.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import android.graphics.Bitmap;
import android.support.v4.util.SparseArrayCompat;

/**
 * Bitmap缓存器
 *
 */
public class PageBitmapCache {
	
	private SparseArrayCompat<Bitmap> bitmaps = new SparseArrayCompat<Bitmap>();;
	
	public Bitmap getBitmap(int key){
		synchronized (bitmaps) {
			return bitmaps.get(key);
		}
	}
	
	public void putBitmap(int key, Bitmap bitmap){
		synchronized (bitmaps) {
			bitmaps.put(key, bitmap);
		}
	}
	
	public boolean hasBitmap(int key){
		synchronized (bitmaps) {
            return bitmaps.get(key) != null;
		}
	}

	public void recycleOutside(int startIndex, int endIndex){
		synchronized(bitmaps){
		// 从后往前遍历,按页码键移除区间外的图片
		for(int i = bitmaps.size() - 1; i >= 0; i--){
			int key = bitmaps.keyAt(i);
			if(key < startIndex || key > endIndex){
				Bitmap bitmap = bitmaps.valueAt(i);
				if(bitmap != null){
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				bitmaps.removeAt(i);
			}
		}
	}
	}
	
	public void clear(){
		synchronized(bitmaps){
			for(int i=0; i < bitmaps.size(); i++){
				Bitmap bitmap = bitmaps.valueAt(i);
				if(bitmap != null){
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
			}
			bitmaps.clear();
		}
	}
	
	
}
